/*
 * Saves objects to files with Java serialization and restores them from a classpath resource, a
 * file or a byte array. Each of the three public read methods opens a stream and passes it to the
 * private read, which does the deserialization. Failures are logged rather than thrown: write
 * simply returns, and the read methods return null.
 */
package com.talrelin.yak.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerializableUtil
{
    private static final Log logger = LogFactory.getLog(SerializableUtil.class);

    public static void write( String filePath, Object obj )
    {
        ObjectOutputStream out = null;
        File f = new File(filePath);
        // a bare file name has no parent directory to create
        if( f.getParentFile() != null )
            f.getParentFile().mkdirs();
        try
        {
            // FileOutputStream truncates any existing file at this path, so an earlier saved
            // object is replaced.
            out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(obj);
            out.close();
        }
        catch( FileNotFoundException e )
        {
            logger.error("write(String name = " + filePath + ") - 文件未找到", e);
        }
        catch( IOException e )
        {
            logger.error("write(String name = " + filePath + ") - 写入文件异常", e);
        }
        finally
        {
            // out stays null when opening the file or writing the stream header fails, so there is
            // nothing to close then.
            if( out != null )
            {
                try
                {
                    out.flush();
                    out.close();
                }
                catch( IOException e )
                {
                    logger.error("关闭文件异常, 写入文件异常", e);
                }
            }
        }

    }

    /**
     * getResourceAsStream resolves name relative to clazz's package unless it starts with '/'; a
     * missing resource returns null before any deserialization is tried.
     */
    public static Object readFromClassPath( String name, Class clazz )
    {
        InputStream is = clazz.getResourceAsStream(name);
        if( is == null )
            return null;
        Object result = read(is);
        return result;
    }

    /**
     * A missing file is logged and gives null; on success read closes the ObjectInputStream, which
     * also closes the underlying FileInputStream.
     */
    public static Object readFromFile( String name )
    {
        Object result = null;
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(name);
            result = read(is);
        }
        catch( FileNotFoundException e )
        {
            if( logger.isErrorEnabled() )
                logger.error("read(String name = " + name + ") - 找不到指定的文件");
        }
        return result;
    }

    /**
     * bytes must hold a complete serialization stream such as write produces; an empty array fails
     * inside read and gives null.
     */
    public static Object readFromByteArray( byte[] bytes )
    {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        Object result = null;
        result = read(is);
        return result;
    }

    /**
     * Reads exactly one object. An IOException (corrupt, truncated or empty stream) or a
     * ClassNotFoundException (the stored object's class is not on the classpath) is logged and
     * gives null.
     */
    private static Object read( InputStream is )
    {
        ObjectInputStream in = null;
        Object result = null;
        try
        {
            in = new ObjectInputStream(is);
            result = in.readObject();
            in.close();
        }
        catch( IOException e )
        {
            if( logger.isErrorEnabled() )
                logger.error(" 读取文件失败", e);
        }
        catch( ClassNotFoundException e )
        {
            if( logger.isErrorEnabled() )
                logger.error("恢复对象失败", e);
        }
        finally
        {
            // This close also covers the exception paths, where the close inside the try was
            // skipped.
            if( null != in )
            {
                try
                {
                    in.close();
                }
                catch( IOException e )
                {
                    logger.error("关闭文件", e);
                }
            }
        }
        return result;
    }

}
