package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;

@XStreamAlias("parserConfig")
public class ParserConfig {
    
    /**
     * Maps a key to the Parser entry that creates its field parser.
     */
    private Map<String, Parser> parserMap;

    /**
     * @return Returns the parserMap.
     */
    public Map<String, Parser> getParserMap() {
        // Null until set by configuration or the setter.
        return parserMap;
    }

    /**
     * @param parserMap The parserMap to set.
     */
    public void setParserMap(Map<String, Parser> parserMap) {
        this.parserMap = parserMap;
    }
    
    
}
