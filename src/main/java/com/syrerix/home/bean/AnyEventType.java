/*
 * Carries a command string, a message id, an integer code and two payloads, one untyped (obj) and
 * one typed (t), as public mutable fields that also have getters and setters.
 */
package com.syrerix.home.bean;

public class AnyEventType<T> {
    public String cmd;
    public int msg_id;
    public int code;
    public Object obj;
    public T t;

    /**
     * Constructors that take no code leave it 0, and only the five-argument one sets t. In the
     * others obj or t stays null until a setter runs.
     */
    public AnyEventType(String cmd, int msg_id, Object obj) {
        this.cmd = cmd;
        this.msg_id = msg_id;
        this.obj = obj;
    }

    public AnyEventType(String cmd, int msg_id, int code, Object obj) {
        this.cmd = cmd;
        this.msg_id = msg_id;
        this.code = code;
        this.obj = obj;
    }

    public AnyEventType(String cmd, int msg_id, int code, Object obj, T t) {
        this.cmd = cmd;
        this.msg_id = msg_id;
        this.code = code;
        this.obj = obj;
        // Goes through setT instead of assigning the field, so an override of setT in a subclass
        // also runs for this value.
        setT(t);
    }

    public AnyEventType(String cmd, int msg_id, int code) {
        this.cmd = cmd;
        this.msg_id = msg_id;
        this.code = code;
    }

    public String getCmd() {
        return cmd;
    }

    public int getCode() {
        return code;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public Object getObj() {
        return obj;
    }

    public T getT() {
        return t;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setT(T t) {
        this.t = t;
    }
}
