/*
 * Holds one user's login, password, names, description and admin flag as plain fields.
 */
package cz.i.rep.client.gui;

public class UserInfo
{
    Integer     id = null;
    public String    loginName = null;
    public String    userPassword = null;
    public String    userWholeName = null;
    public String    description = null;
    public boolean   bAdmin = false;
}
