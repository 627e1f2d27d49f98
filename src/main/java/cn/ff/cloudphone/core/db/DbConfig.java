/*
 * Holds the database file name that CloudAppStorage.init passes to its helper.
 */
package cn.ff.cloudphone.core.db;

public class DbConfig {
    final static String dbName = "oem";
    final static int dbVersion = 1;
}
