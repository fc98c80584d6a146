package mivavo.lib.awabeapp;

import java.util.ArrayList;

public class DefAwabeApp {
    /**
     * The maker's app list, shared by every screen; null until a fetch gives it.
     */
    public static ArrayList<AppEntry> appList;
}
