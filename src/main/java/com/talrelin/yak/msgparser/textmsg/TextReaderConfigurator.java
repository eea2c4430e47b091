package com.talrelin.yak.msgparser.textmsg;

import org.milyn.GenericReaderConfigurator;
import org.milyn.ReaderConfigurator;
import org.milyn.assertion.AssertArgument;
import org.milyn.cdr.SmooksResourceConfiguration;

/**
 * 读取msg&parser-paser配置。
 * 
 */
public class TextReaderConfigurator implements ReaderConfigurator
{
    private String parserConfigFilePath;
    private String msgConfigFilePath;
    private String targetProfile;

    /**
     * 取得 parserConfig配置文件的路径。
     */
    public String getParserConfigFilePath()
    {
        return parserConfigFilePath;
    }

    /**
     * 设置 parserConfig配置文件的路径。
     * <p>
     * <br>
     */
    public TextReaderConfigurator setParserConfigFilePath( String p_parserConfigFilePath )
    {
        this.parserConfigFilePath = p_parserConfigFilePath;
        return this;
    }

    /**
     * 获得通讯报文配置文件。<br>
     */
    public String getMsgConfigFilePath()
    {
        return msgConfigFilePath;
    }

    /**
     * 设置：通讯报文配置文件。
     */
    public TextReaderConfigurator setMsgConfigFilePath( String p_msgConfigFilePath )
    {
        this.msgConfigFilePath = p_msgConfigFilePath;
        return this;
    }

    /**
     * 设置所要处理的Profile。
     * <p>
     * <b>必须指定，否则将出现异常。</b>
     */
    public TextReaderConfigurator setTargetProfile( String targetProfile )
    {

        // A null or empty profile is rejected here rather than when toConfig builds the resource
        // configuration.
        AssertArgument.isNotNullAndNotEmpty( targetProfile, "targetProfile" );

        this.targetProfile = targetProfile;
        return this;
    }

    /**
     * {@inheritDoc}
     * <p>
     */
    public SmooksResourceConfiguration toConfig()
    {

        GenericReaderConfigurator configer = new GenericReaderConfigurator( TextMessageReader.class );
        // The parameter names must match the @ConfigParam names on TextMessageReader, or the
        // values will not be injected into the reader. Without a path the reader's default applies.
        if (this.parserConfigFilePath != null)
            configer.getParameters().setProperty("parserConfigFilePath", this.parserConfigFilePath);
        // msgConfigFilePath is required by TextMessageReader, so it must be set before toConfig is
        // called.
        configer.getParameters().setProperty("msgConfigFilePath", this.msgConfigFilePath);
        
        // This passes the profile given to setTargetProfile; it is null if that setter was never
        // called.
        configer.setTargetProfile( this.targetProfile );
        return configer.toConfig();
    }
}
