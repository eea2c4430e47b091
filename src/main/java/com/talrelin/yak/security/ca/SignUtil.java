package com.talrelin.yak.security.ca;

import com.talrelin.jaf.common.cautil.CAServerException;
import com.talrelin.jaf.core.loader.ContextFactory;
import com.talrelin.yak.constants.YakGlobalBeanId;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SignUtil {

    private static Log logger = LogFactory.getLog(SignUtil.class);

    /**
     * 将XML进行签名
     * 
     * @param xml
     *            待签名的xml,</CFX>之后的字符会被去除.
     * @return 签名后的xml
     */
    public static String signXML(String xml) throws CAServerException {

        // Only the text up to and including the last "</CFX>" is signed. "</CFX>" has 6
        // characters, so iEnd + 6 is the exclusive end of the tag. Without "</CFX>" the whole
        // text is signed.
        int iEnd = xml.lastIndexOf("</CFX>");
        String data = xml;
        // When the document already ends in "</CFX>", iEnd equals length - 6, which is still
        // smaller, so the substring is taken anyway and gives the same string.
        if (iEnd != -1 && iEnd < xml.length() - 1) {
            data = xml.substring(0, iEnd + 6);
        }

        ICAUtil util = (ICAUtil) ContextFactory.getApplicationContext().getBean(YakGlobalBeanId.CA_UTIL);
        String sign = util.DetachSign(data);
        // The signature is appended as a trailing XML comment; verifySign locates it by the last
        // "<!--" and "-->".
        sign = "<!--" + sign + "-->";
        return data + sign;
    }

    /**
     * 对签名后的进行验证.
     * @param xml 需要验证的xml
     * @return 验证结果
     * @throws CAServerException
     */
    public static String verifySign(String xml) throws CAServerException {
        
        int iBegin = xml.lastIndexOf("<!--");
        int iEnd = xml.lastIndexOf("-->");
        
        if(iBegin == -1 || iEnd == -1){
            throw new CAServerException("xml报文无签名信息！");
        }
        
        String sign =null;
        // The last "<!--" must come before the last "-->"; otherwise the trailing comment is
        // malformed and verification is rejected.
        if (iBegin < iEnd) {
            sign = xml.substring(iBegin+4, iEnd);
        }else{
            throw new CAServerException("xml报文签名效验不通过");
        }
        
        iEnd = xml.lastIndexOf("</CFX>");
        
        // The signed data is recomputed exactly as in signXML so that it matches the bytes that
        // were signed: without "</CFX>" it is the whole text before the signature.
        String data = iEnd == -1 ? xml.substring(0, iBegin) : xml.substring(0, iEnd + 6);
        
        ICAUtil util = (ICAUtil) ContextFactory.getApplicationContext().getBean(YakGlobalBeanId.CA_UTIL);
        return  util.VerifyDetachSign(sign, data);
        
    }
    
    /**
     * Manual check that signs a sample document with a local soft certificate and prints the
     * resulting comment.
     */
    public static void main(String[] args) throws CAServerException {
    	String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>      ";
		xml = xml + "                                          ";
		xml = xml + "<CFX>                                     ";
		xml = xml + "  <HEAD>                                  ";
		xml = xml + "    <VER>1.0</VER>                        ";
		xml = xml + "    <SRC>604100000010</SRC>               ";
		xml = xml + "    <DES>100000000000</DES>               ";
		xml = xml + "    <APP>TIPS</APP>                       ";
		xml = xml + "    <MsgNo>9005</MsgNo>                   ";
		xml = xml + "    <MsgID>12387277524531000002</MsgID>   ";
		xml = xml + "    <MsgRef>12387277524531000002</MsgRef> ";
		xml = xml + "    <WorkDate>20090403</WorkDate> ";  
		xml = xml + "  </HEAD>                         ";
		xml = xml + "</CFX>                            ";

		int iEnd = xml.lastIndexOf("</CFX>");
        String data = xml;
        if (iEnd < xml.length() - 1) {
            data = xml.substring(0, iEnd + 6);
        }
		
        SoftCAUtil util = new SoftCAUtil();
        util.setDsignFile("C:/key/ServerConfig/dsign.properties");
        util.setDsingDN("C=CN, O=PBC Test CA, OU=789456@1, OU=Web Servers, CN=PBCTIPS");
        util.init();
		String sign = "";
		try {
			sign = util.DetachSign(data);
		} catch (CAServerException e) {
			logger.error(e.getMessage(),e);
		}
		sign = "<!--" + sign + "-->";
		System.out.println("--------result:" + sign);
	}

}
