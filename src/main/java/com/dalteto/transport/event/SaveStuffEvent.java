/*
 * Carries one flag, doSave, which receivers read through getDoSave; it defaults to false.
 */
package com.dalteto.transport.event;

/**
 * 保存装车事件
 */
public class SaveStuffEvent {
    
    private boolean doSave;
    
    public boolean getDoSave() {
        return doSave;
    }
    
    public void setDoSave(boolean doSave) {
        this.doSave = doSave;
    }
}
