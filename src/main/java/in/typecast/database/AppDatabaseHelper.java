/*
 * Stores installed-app details, a single-row timing config and per-app usage sessions in one
 * SQLite database through Android's SQLiteOpenHelper. Each public method gets a database from the
 * helper, runs its query or transaction, and closes it before returning, so no connection is held
 * between calls. Exceptions are caught and discarded, so a failed read returns an empty list, a
 * blank AppInfo or 0, and a failed write changes nothing. saveInstances also calls setConfigTime,
 * which records the latest session exit time in the config row that onCreate seeds.
 */
package in.typecast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.Models.InstanceInfo;

import java.util.ArrayList;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Log key used by getPackageDetails when it reports a lookup starting and ending.
     */
    private final String tag = "DatabaseHelper";
    private final String dropTablePrefix = "DROP TABLE IF EXISTS ";

    /**
     * Table names shared by the CREATE statements in onCreate and by every query, so a rename here
     * changes both at once.
     */
    private final String appListTable = "AppList";
    private final String appConfigTable = "AppConfig";
    private final String instanceListTable = "InstanceList";
    private final String eventListTable = "EventList";

    /**
     * Column names; idColumn and packageNameColumn are reused across several tables.
     */
    private final String idColumn = "id";
    private final String packageNameColumn = "packageName";
    private final String appNameColumn = "appName";
    private final String appTypeColumn = "appType";
    private final String iconPathColumn = "iconPath";
    private final String versionNameColumn = "versionName";
    private final String versionCodeColumn = "versionCode";
    private final String firstInstallTimeColumn = "firstInstallTime";
    private final String lastUpdateTimeColumn = "lastUpdateTime";
    private final String currentlyTrackedColumn = "currentlyTracked";
    private final String currentlyActiveColumn = "currentlyActive";

    /**
     * Columns of the single config row, selected by setConfigTime and getConfigTime through type 1
     * or 2.
     */
    private final String appInstallTimeColumn = "appInstallTime";
    private final String lastEventUpdateTimeColumn = "lastEventUpdateTime";

    private final String entryTimeColumn = "entryTime";
    private final String exitTimeColumn = "exitTime";
    private final String timeSpentColumn = "timeSpent";

    private final String timeStampColumn = "timeStamp";
    private final String eventTypeColumn = "eventType";

    /**
     * Opens the database named BlackHoleDB at schema version 1; SQLiteOpenHelper calls onCreate
     * when the database does not yet exist and onUpgrade when this number is higher than the
     * stored one.
     */
    public AppDatabaseHelper(Context context) {
        super(context, "BlackHoleDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // packageName is UNIQUE, so saveApps' CONFLICT_REPLACE deletes an existing row for the
            // same package and inserts a new one; since saveApps puts no id, the new row gets a
            // fresh id.
            database.execSQL("CREATE TABLE " + appListTable + "("
                    + idColumn + " INTEGER PRIMARY KEY,"
                    + packageNameColumn + " TEXT NOT NULL UNIQUE,"
                    + appNameColumn + " TEXT,"
                    + appTypeColumn + " INTEGER,"
                    + iconPathColumn + " TEXT,"
                    + versionNameColumn + " TEXT,"
                    + versionCodeColumn + " INTEGER,"
                    + firstInstallTimeColumn + " NUMERIC,"
                    + lastUpdateTimeColumn + " NUMERIC,"
                    + currentlyActiveColumn + " NUMERIC,"
                    + currentlyTrackedColumn + " NUMERIC)");

            // The CHECK lets the config table hold only the row with id 1, which is the row
            // setConfigTime updates.
            database.execSQL("CREATE TABLE " + appConfigTable + "("
                    + idColumn + " INTEGER PRIMARY KEY CHECK (" + idColumn + "=1),"
                    + appInstallTimeColumn + " INTEGER,"
                    + lastEventUpdateTimeColumn + " INTEGER)");

            // The four-column UNIQUE constraint makes a session with the same package, entry, exit
            // and time spent a duplicate, which saveInstances skips through CONFLICT_IGNORE.
            database.execSQL("CREATE TABLE " + instanceListTable + "("
                    + idColumn + " INTEGER PRIMARY KEY,"
                    + packageNameColumn + " TEXT NOT NULL,"
                    + entryTimeColumn + " INTEGER NOT NULL,"
                    + exitTimeColumn + " INTEGER NOT NULL,"
                    + timeSpentColumn + " INTEGER NOT NULL,"
                    + "UNIQUE(" + packageNameColumn + "," + entryTimeColumn + "," + exitTimeColumn + "," + timeSpentColumn + "))");

            database.execSQL("CREATE TABLE " + eventListTable + "("
                    + idColumn + " INTEGER PRIMARY KEY,"
                    + packageNameColumn + " TEXT NOT NULL,"
                    + timeStampColumn + " INTEGER NOT NULL,"
                    + eventTypeColumn + " INTEGER NOT NULL)");

            // Seeds the single config row with -1 for both times; in the empty table it gets id 1,
            // and setConfigTime depends on that row existing because it only updates it. Until a
            // value is set, getConfigTime returns -1.
            ContentValues values = new ContentValues();
            values.put(appInstallTimeColumn, -1);
            values.put(lastEventUpdateTimeColumn, -1);
            database.insertWithOnConflict(appConfigTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            database.execSQL(dropTablePrefix + appListTable);
        } catch (Exception e) {
        }
    }

    /**
     * Reads every AppList row into AppInfo objects; with loadAll false it keeps only rows whose
     * currentlyActive flag is 1. The flags become true only for the value 1, so 0 or any other
     * stored value reads as false.
     */
    public ArrayList<AppInfo> loadApps(boolean loadAll) {
        ArrayList<AppInfo> appList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        try {
            Cursor cursor = database.query(appListTable, null, null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppInfo appInfo = new AppInfo();

                    // Each row has its own try, so a row that fails to read is skipped and the
                    // rest still load.
                    try {
                        appInfo.setId(cursor.getLong(cursor.getColumnIndex(idColumn)));
                        appInfo.setAppName(cursor.getString(cursor.getColumnIndex(appNameColumn)));
                        appInfo.setPackageName(cursor.getString(cursor.getColumnIndex(packageNameColumn)));
                        appInfo.setAppType(cursor.getInt(cursor.getColumnIndex(appTypeColumn)));
                        appInfo.setCurrentlyTracked(cursor.getInt(cursor.getColumnIndex(currentlyTrackedColumn)) == 1);
                        appInfo.setEnabled(cursor.getInt(cursor.getColumnIndex(currentlyActiveColumn)) == 1);
                        appInfo.setIconPath(cursor.getString(cursor.getColumnIndex(iconPathColumn)));

                        if (loadAll)
                            appList.add(appInfo);
                        else if (appInfo.isEnabled())
                            appList.add(appInfo);
                    } catch (Exception e) {
                    }
                }
            }
            if (cursor != null)
                cursor.close();

            // Closing after each call means the next method gets its database again through
            // getReadableDatabase or getWritableDatabase.
            database.close();
        } catch (Exception e) {
            database.close();
        }
        return appList;
    }

    /**
     * Looks up one app by package name. For a null or empty name, or when no row matches, it
     * returns a newly constructed AppInfo with nothing filled in from the table.
     */
    public AppInfo getPackageDetails(String packageName) {
        GlobalApp.getInstance().logPair(tag, "getPackageDetails ++ " + packageName);
        AppInfo appInfo = new AppInfo();
        SQLiteDatabase database = getReadableDatabase();
        try {
            if (packageName != null && packageName.length() > 0) {
                // The package name is bound as a parameter rather than joined into the SQL text.
                Cursor cursor = database.rawQuery("SELECT * FROM " + appListTable + " WHERE " + packageNameColumn + "=?", new String[]{packageName});

                if (cursor != null && cursor.getCount() > 0) {
                    // The UNIQUE packageName column allows at most one match, so only the first
                    // row is read.
                    cursor.moveToFirst();
                    appInfo.setId(cursor.getLong(cursor.getColumnIndex(idColumn)));
                    appInfo.setAppName(cursor.getString(cursor.getColumnIndex(appNameColumn)));
                    appInfo.setPackageName(cursor.getString(cursor.getColumnIndex(packageNameColumn)));
                    appInfo.setAppType(cursor.getInt(cursor.getColumnIndex(appTypeColumn)));
                    appInfo.setCurrentlyTracked(cursor.getInt(cursor.getColumnIndex(currentlyTrackedColumn)) == 1);
                    appInfo.setEnabled(cursor.getInt(cursor.getColumnIndex(currentlyActiveColumn)) == 1);
                    appInfo.setIconPath(cursor.getString(cursor.getColumnIndex(iconPathColumn)));
                }

                if (cursor != null)
                    cursor.close();
            }

            database.close();
        } catch (Exception e) {
            database.close();
        }
        GlobalApp.getInstance().logPair(tag, "getPackageDetails -- " + appInfo.getPackageName());
        return appInfo;
    }

    /**
     * Writes the whole list in one transaction. An item that throws is skipped, and the remaining
     * items are still committed, because setTransactionSuccessful is reached once the loop ends.
     * If the outer try throws before that point, endTransaction rolls back every row.
     */
    public void saveApps(ArrayList<AppInfo> appList) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();

            for (int ix = 0; ix < appList.size(); ix++) {
                AppInfo appInfo = appList.get(ix);
                try {
                    ContentValues values = new ContentValues();
                    values.put(appNameColumn, appInfo.getAppName());
                    values.put(packageNameColumn, appInfo.getPackageName());
                    values.put(appTypeColumn, appInfo.getAppType());
                    values.put(versionNameColumn, appInfo.getVersionName());
                    values.put(versionCodeColumn, appInfo.getVersionCode());
                    values.put(firstInstallTimeColumn, appInfo.getFirstInstallTime());
                    values.put(lastUpdateTimeColumn, appInfo.getLastUpdateTime());
                    values.put(currentlyTrackedColumn, appInfo.isCurrentlyTracked() ? 1 : 0);
                    values.put(currentlyActiveColumn, appInfo.isEnabled() ? 1 : 0);
                    values.put(iconPathColumn, appInfo.getIconPath());
                    // CONFLICT_REPLACE turns a save of a known package into a full overwrite, so a
                    // column left unset in values ends up NULL in the new row.
                    database.insertWithOnConflict(appListTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
        database.close();
        GlobalApp.getInstance().logMessage("beforeTracking");
    }

    public long countTrackedApps() {
        long result = 0;
        SQLiteDatabase database = getReadableDatabase();
        try {
            // Counts AppList rows whose tracked flag is exactly 1; on failure the result stays 0.
            result = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + appListTable + " WHERE " + currentlyTrackedColumn + "=1", null);
            database.close();
        } catch (Exception e) {
            database.close();
        }
        return result;
    }

    /**
     * Changes only the currentlyTracked column, matching rows by the AppInfo id, which therefore
     * must come from a row read earlier (loadApps or getPackageDetails). An id with no matching
     * row updates nothing.
     */
    public void updateTrackedApps(ArrayList<AppInfo> appList) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();
            for (int ix = 0; ix < appList.size(); ix++) {
                AppInfo appInfo = appList.get(ix);
                try {
                    ContentValues values = new ContentValues();
                    values.put(currentlyTrackedColumn, appInfo.isCurrentlyTracked() ? 1 : 0);
                    database.update(appListTable, values, idColumn + "=" + appInfo.getId(), null);
                } catch (Exception e) {
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
        database.close();
    }

    // configTimeType: 1 = app install time, 2 = last event update time
    public void setConfigTime(int configTimeType, long time) {
        // Type 1 selects the install-time column and type 2 the last-event-update column.
        SQLiteDatabase database = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            String columnName = "";
            if (configTimeType == 1)
                columnName = appInstallTimeColumn;
            else if (configTimeType == 2)
                columnName = lastEventUpdateTimeColumn;
            values.put(columnName, time);
            // Updates only the row with id 1 seeded in onCreate; no row is inserted here.
            database.updateWithOnConflict(appConfigTable, values, idColumn + "=1", null, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
        if (database != null)
            database.close();
    }

    /**
     * Reads one config time by type, returning 0 when the read fails or finds no row. Right after
     * onCreate, getConfigTime(2) returns the seeded -1.
     */
    public long getConfigTime(int configTimeType) {
        long result = 0;
        SQLiteDatabase database = getReadableDatabase();
        try {

            String columnName = "";
            if (configTimeType == 1)
                columnName = appInstallTimeColumn;
            else if (configTimeType == 2)
                columnName = lastEventUpdateTimeColumn;

            Cursor cursor = database.rawQuery("SELECT " + columnName + " FROM " + appConfigTable + " ASC LIMIT 1", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getLong(cursor.getColumnIndex(columnName));
            }

            if (cursor != null)
                cursor.close();

            database.close();
        } catch (Exception e) {
            database.close();
        }
        return result;
    }

    /**
     * Inserts sessions in one transaction while tracking the largest exit time among items whose
     * insert did not throw, counting duplicates that were ignored.
     */
    public void saveInstances(ArrayList<InstanceInfo> instanceList) {
        long highestExitTime = 0;
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();

            for (int ix = 0; ix < instanceList.size(); ix++) {
                InstanceInfo instanceInfo = instanceList.get(ix);
                try {
                    ContentValues values = new ContentValues();
                    values.put(packageNameColumn, instanceInfo.getPackageName());
                    values.put(entryTimeColumn, instanceInfo.getEntryTime());
                    values.put(exitTimeColumn, instanceInfo.getExitTime());
                    values.put(timeSpentColumn, instanceInfo.getTimeSpent());
                    // CONFLICT_IGNORE together with the table's four-column UNIQUE key makes
                    // saving the same list twice add no rows.
                    database.insertWithOnConflict(instanceListTable, null, values, SQLiteDatabase.CONFLICT_IGNORE);

                    if (highestExitTime < instanceInfo.getExitTime())
                        highestExitTime = instanceInfo.getExitTime();
                } catch (Exception e) {
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            // This runs in finally, after endTransaction, so the config write is outside the
            // session transaction and happens even if the loop threw. It runs only if some exit
            // time was above 0. Example: exits 5000 and 8000 with a time offset of 1000 store 7000
            // as type 2.
            if (highestExitTime > 0) {
                setConfigTime(2, highestExitTime - GlobalApp.getInstance().getTimeOffset());
            }
        }
        if (database != null)
            database.close();
        GlobalApp.getInstance().logMessage("saveInstanceList");
    }

    /**
     * Returns one package's sessions that lie wholly inside the range: both entry and exit must
     * fall within it, and SQL BETWEEN includes both ends. With start 100 and end 200, a session
     * from 90 to 150 is left out, but one from 100 to 200 is kept.
     */
    public ArrayList<InstanceInfo> loadInstancesForPackage(String packageName, long startTime, long endTime) {
        ArrayList<InstanceInfo> instanceList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        try {
            // The two times are joined into the SQL as numbers, while the package is bound.
            // String.valueOf turns a null name into the text "null", so a null package matches
            // only rows stored under that literal name.
            Cursor cursor = database.rawQuery("SELECT * FROM " + instanceListTable
                    + " WHERE ("
                    + entryTimeColumn + " BETWEEN " + startTime + " AND " + endTime + ") AND ("
                    + exitTimeColumn + " BETWEEN " + startTime + " AND " + endTime + ") AND ("
                    + packageNameColumn + "=?)", new String[]{String.valueOf(packageName)});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InstanceInfo instanceInfo = new InstanceInfo();

                    try {
                        instanceInfo.setId(cursor.getLong(cursor.getColumnIndex(idColumn)));
                        instanceInfo.setPackageName(cursor.getString(cursor.getColumnIndex(packageNameColumn)));
                        instanceInfo.setEntryTime(cursor.getLong(cursor.getColumnIndex(entryTimeColumn)));
                        instanceInfo.setExitTime(cursor.getLong(cursor.getColumnIndex(exitTimeColumn)));
                        instanceInfo.setTimeSpent(cursor.getLong(cursor.getColumnIndex(timeSpentColumn)));
                        instanceList.add(instanceInfo);
                    } catch (Exception e) {
                    }
                }
            }
            if (cursor != null)
                cursor.close();

            database.close();
        } catch (Exception e) {
            database.close();
        }
        return instanceList;
    }

    /**
     * Same range rule as loadInstancesForPackage, entry and exit both inside the inclusive range,
     * but across all packages.
     */
    public ArrayList<InstanceInfo> loadInstancesBetween(long startTime, long endTime) {
        ArrayList<InstanceInfo> instanceList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + instanceListTable
                    + " WHERE ("
                    + entryTimeColumn + " BETWEEN " + startTime + " AND " + endTime + ") AND ("
                    + exitTimeColumn + " BETWEEN " + startTime + " AND " + endTime + ")", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InstanceInfo instanceInfo = new InstanceInfo();

                    try {
                        instanceInfo.setId(cursor.getLong(cursor.getColumnIndex(idColumn)));
                        instanceInfo.setPackageName(cursor.getString(cursor.getColumnIndex(packageNameColumn)));
                        instanceInfo.setEntryTime(cursor.getLong(cursor.getColumnIndex(entryTimeColumn)));
                        instanceInfo.setExitTime(cursor.getLong(cursor.getColumnIndex(exitTimeColumn)));
                        instanceInfo.setTimeSpent(cursor.getLong(cursor.getColumnIndex(timeSpentColumn)));
                        instanceList.add(instanceInfo);
                    } catch (Exception e) {
                    }
                }
            }
            if (cursor != null)
                cursor.close();

            database.close();
        } catch (Exception e) {
            database.close();
        }
        return instanceList;
    }
}
