/*
 * Holds a status code with named constant values, a message, and a nested object carrying one
 * content string.
 */
package com.im.conver.loginAndVip.model;

public class PolicyModel {

   public static final int SUCCESSCODE=200;
   public static final int USEREXISTCODE=1;
    public static final int ERRORCODE=0;


    public int code;
    public String msg;
    public Obj obj;
    public static class Obj{
        public String privContent;
    }

}
