package com.talrelin.yak.example;

import javax.ejb.MessageDrivenContext;

import com.talrelin.yak.mdb.AbstractYakMDBBean;

/**
 * The example's message-driven bean (user code): forwards to the recorder service.
 */
public class ExampleMDB extends AbstractYakMDBBean {

    /**
     * The endpoint the base bean forwards each incoming message to; JmsTest expects Recorder to
     * receive it there.
     */
    public String getYakServicePath() {
        return "vm://mdb.target";
    }

    public void setMessageDrivenContext(MessageDrivenContext p_context) {
    }

    public void ejbRemove() {
    }
}
