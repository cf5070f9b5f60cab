/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.obvotec.ontime;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "update.whatsapp.actualizar.whatsapp.news.permission.C2D_MESSAGE";
    }
}
