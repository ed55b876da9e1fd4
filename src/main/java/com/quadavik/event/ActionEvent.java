package com.quadavik.event;

/**
 * 通用动作事件: type (also read as action/actionCode/actionType) tells what happened, sender is the
 * object that posted it (also read as source/owner), target the object (or class name) it is
 * meant for, data what it carries.
 */
public class ActionEvent {
    public final int type;
    public final int action;
    public final int actionCode;
    public final int actionType;
    public final Object sender;
    public final Object source;
    public final Object owner;
    public final Object target;
    public final String targetClassName;
    public final Object data;
    public final Object value;

    public ActionEvent(int type) {
        this(type, null, null, null);
    }

    /** target: the object the event is for, or its class name. */
    public ActionEvent(int type, Object sender, Object target, Object data) {
        this.type = type;
        this.action = type;
        this.actionCode = type;
        this.actionType = type;
        this.sender = sender;
        this.source = sender;
        this.owner = sender;
        this.target = target;
        this.targetClassName = target instanceof String ? (String) target
                : target != null ? target.getClass().getName() : null;
        this.data = data;
        this.value = data;
    }
}
