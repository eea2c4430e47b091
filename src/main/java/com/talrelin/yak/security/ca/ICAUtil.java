package com.talrelin.yak.security.ca;

import com.talrelin.jaf.common.cautil.CAServerException;

import java.io.InputStream;

/**
 * CA公共接口
 * 提供报文签名和验签操作
 *
 */
public interface ICAUtil {
	/**
	 * Values returned by getCaType; implementations report one of these.
	 */
	public static final int CA_TYPE_SOFT = 1;
	public static final int CA_TYPE_HARD = 2;
	public static final int CA_TYPE_HARD_KOAL = 3;
	
	/** 
	 * 获取CA类型
	 * @return CA类型 如:CA_TYPE_SOFT = 1;
	 */
	public int getCaType();

	/**
	 * 对报文签名进行验证
	 * @param signStr 签名
	 * @param data 报文原文
	 * @return 验证结果
	 * @throws CAServerException 
	 */
	public String VerifyDetachSign(String signStr, String data) throws CAServerException;
	
	/**
	 * 对报文签名进行验证
	 * @param signStr 签名
	 * @param is 待验证签名的报文
	 * @return 验证结果
	 * @throws CAServerException
	 */
	public String VerifyDetachSign(String signStr, InputStream is) throws CAServerException;
	
	/**
	 * 用CA中间件库作报文信息的分离式签名
	 * @param data 报文信息
	 * @return 签名
	 * @throws CAServerException
	 */
	public String DetachSign(String data) throws CAServerException;
	
	/**
	 * 用CA中间件库作报文信息的分离式签名
	 * @param data 报文信息
	 * @return 签名
	 * @throws CAServerException
	 */
	public String DetachSign(byte[] data) throws CAServerException;
	
	/**
	 * 用CA中间件库作报文信息的分离式签名
	 * @param is 输入流
	 * @return 签名
	 * @throws CAServerException
	 */
	public String DetachSign(InputStream is) throws CAServerException;
	
	/**
	 * 根据DSIGN配置文件初始化
	 * @throws CAServerException
	 */
	public void init() throws CAServerException;
	
	/**
	 * 获得签名验签错误信息
	 * @return 错误信息
	 */
	public String GetVerifyDetachSignInfo() throws CAServerException;
}
