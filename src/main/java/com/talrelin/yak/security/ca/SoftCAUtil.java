/*
 * Soft-certificate signing and verification. Each instance delegates signing, verification and
 * error lookup to its own CAServerUtil, while configuration goes through CAServerUtil's static
 * init. Instance init performs that global setup once, guarded by the static isInit flag, using
 * the dsignFile and dsingDN of the first instance that calls it.
 */
package com.talrelin.yak.security.ca;

import com.talrelin.jaf.common.cautil.CAServerException;
import com.talrelin.jaf.common.cautil.CAServerUtil;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 软证书CA实现
 * 
 */
public class SoftCAUtil implements ICAUtil {
    /** 实际的CA操作类 */
    private CAServerUtil util = new CAServerUtil();
    
    /** 配置文件 */
    private String dsignFile;
    
    /** 证书DN */
    private String dsingDN;
    
    /** 判断是否全局初始化 */
    private static boolean isInit = false;
    
    /**
     * Shared by all instances so that only one thread runs the global initialisation.
     */
    private static transient Object lock = new Object();
    
    private static Log _logger = LogFactory.getLog(SoftCAUtil.class);
    
    /**
     * These static helpers call CAServerUtil directly and leave isInit unset, so a later init()
     * still runs.
     */
    public static void init(String strPropFile, String _DN)
            throws CAServerException {
        CAServerUtil.init(strPropFile, _DN);
    }
    
    public static void setDN(String _DN) {
        CAServerUtil.setDN(_DN);
    }
    
    public static void init(String strPropFile) throws CAServerException {
        CAServerUtil.init(strPropFile);
    }
    
    public String VerifyDetachSign(String signStr, String data)
            throws CAServerException {
        return util.VerifyDetachSign(signStr, data);
    }
    
    public String VerifyDetachSign(String signStr, InputStream is)
            throws CAServerException {
        return util.VerifyDetachSign(signStr, is);
    }
    
    public String DetachSign(String data) throws CAServerException {
        return util.DetachSign(data);
    }
    
    public String DetachSign(byte[] data) throws CAServerException {
        return util.DetachSign(data);
    }
    
    public String DetachSign(InputStream is) throws CAServerException {
        return util.DetachSign(is);
    }
    
    public String GetVerifyDetachSignInfo() throws CAServerException {
        if (util != null) {
            return util.GetVerifyDetachSignInfo();
        } else {
            return null;
        }
        
    }
    
    /**
     * 获得签名用的CA类型
     * @return ICAUtil.CA_TYPE_SOFT
     */
    public int getCaType() {
        
        return ICAUtil.CA_TYPE_SOFT;
    }
    
    public String getDsignFile() {
        return dsignFile;
    }
    
    public void setDsignFile(String p_dsignFile) {
        this.dsignFile = p_dsignFile;
    }
    
    public String getDsingDN() {
        return dsingDN;
    }
    
    public void setDsingDN(String p_dsingDN) {
        this.dsingDN = p_dsingDN;
    }
    
    /**
     * 根据配置文件初始化CA信息.
     * @throws CAServerException
     */
    public void init() throws CAServerException {
        
        // The outer test skips the lock once setup is done; the inner test stops a thread that was
        // waiting for the lock from initialising a second time.
        if (!isInit) {
            synchronized (lock) {
                if (!isInit) {
                    _logger.debug("系统CA正在初始化.... desinFile=" + dsignFile + "  DN="
                            + dsingDN);
                    // Uses this instance's settings, so dsignFile and dsingDN must be set before
                    // init is called.
                    CAServerUtil.init(dsignFile, dsingDN);
                    // Set only after CAServerUtil.init returns, so if it throws, the next init()
                    // call tries again.
                    isInit = true;
                }
            }
        }
    }
}
