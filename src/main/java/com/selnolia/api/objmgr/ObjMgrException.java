package com.selnolia.api.objmgr;

/**
 * Thrown when the object manager cannot load its map or create an object.
 */
public class ObjMgrException extends Exception {

    /**
     * Used for map errors that carry their own text, such as a duplicate ID.
     */
    public ObjMgrException(String aMessage) {
        super(aMessage);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ObjMgrException(Throwable aCause) {
        super(aCause);
    }
}
