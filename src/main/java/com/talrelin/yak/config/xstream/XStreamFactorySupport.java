/*
 * Reads XML configuration files into objects using XStream, with the annotation classes supplied
 * by each subclass. getXStream builds a single XStream instance the first time it is called, and
 * every fromXml call after that reuses it. getClassInPackage lists the top-level classes of a
 * package, so a subclass can build its getAnnotationClasses result from a package name.
 */
package com.talrelin.yak.config.xstream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.thoughtworks.xstream.XStream;

/**
 * 基于XStream注解的配置读取支持类：子类给出需要处理注解的类，本类把XML读成配置对象。
 */
public abstract class XStreamFactorySupport {

    private static final Log logger = LogFactory.getLog(XStreamFactorySupport.class);

    /**
     * Created lazily by getXStream. It is only assigned once annotation processing has finished,
     * so no caller ever sees a half-configured instance.
     */
    private XStream xstream;

    /**
     * 需要处理XStream注解的类
     */
    protected abstract Class[] getAnnotationClasses();

    /**
     * Synchronized so that concurrent first calls cannot build and configure two instances.
     */
    protected synchronized XStream getXStream() {
        if (xstream == null) {
            XStream x = new XStream();
            x.processAnnotations(getAnnotationClasses());
            xstream = x;
        }
        return xstream;
    }

    /**
     * 读取XML配置为对象
     * @param path 配置文件路径
     * @param classPath true: path是类路径上的资源; false: path是文件路径
     */
    public Object fromXml(String path, boolean classPath) {
        InputStream in = null;
        try {
            if (classPath) {
                // ClassLoader resource names have no leading slash, so "/a/b.xml" and "a/b.xml"
                // both resolve to "a/b.xml".
                String name = path.startsWith("/") ? path.substring(1) : path;
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
                // Falls back to the loader that loaded this class when the thread's context loader
                // cannot see the resource.
                if (in == null) {
                    in = XStreamFactorySupport.class.getClassLoader().getResourceAsStream(name);
                }
                if (in == null) {
                    throw new IllegalArgumentException("找不到配置文件:" + path);
                }
            } else {
                in = new FileInputStream(path);
            }
            return getXStream().fromXML(in);
        } catch (IOException e) {
            // Covers FileNotFoundException for a missing file path as well as read errors, always
            // keeping the cause.
            throw new IllegalArgumentException("读取配置文件失败:" + path, e);
        } finally {
            // A failure to close is only logged, so it never hides the result or the exception
            // from the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.warn("关闭配置文件失败:" + path, e);
                }
            }
        }
    }

    /**
     * 取得包中的所有类(包在目录或jar中均可)
     */
    protected Class[] getClassInPackage(String packageName) {
        String packagePath = packageName.replace('.', '/');
        List<Class> classes = new ArrayList<Class>();
        try {
            ClassLoader loader = XStreamFactorySupport.class.getClassLoader();
            // getResources returns one URL for each class-path root that contains the package, so
            // the same package spread across a directory and a jar is collected from both.
            Enumeration<URL> urls = loader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                List<String> names = new ArrayList<String>();
                if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        // Keeps only direct members of the package: for package com.a,
                        // "com/a/B.class" becomes "B.class", while "com/a/sub/C.class" is skipped
                        // because a slash follows the prefix.
                        if (entry.startsWith(packagePath + "/") && entry.indexOf('/', packagePath.length() + 1) < 0) {
                            names.add(entry.substring(packagePath.length() + 1));
                        }
                    }
                } else {
                    // The URL path is percent-decoded so that directories with spaces or non-ASCII
                    // names can be found; list() returns null when the path is not a directory,
                    // and the loop guard handles that.
                    String[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).list();
                    for (int i = 0; files != null && i < files.length; i++) {
                        names.add(files[i]);
                    }
                }
                for (String name : names) {
                    // Names containing '$' are nested or anonymous classes and are left out.
                    if (name.endsWith(".class") && name.indexOf('$') < 0) {
                        // The 6 stripped characters are ".class". initialize=false loads each
                        // class without running its static initializers.
                        classes.add(Class.forName(packageName + "." + name.substring(0, name.length() - 6), false, loader));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("读取包中的类失败:" + packageName, e);
        }
        return classes.toArray(new Class[classes.size()]);
    }
}
