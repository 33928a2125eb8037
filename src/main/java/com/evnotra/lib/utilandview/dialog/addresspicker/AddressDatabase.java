/*
 * Reads provinces and cities from a SQLite file shipped as a raw resource. initDatabase must run
 * first: it deletes the older city5.db, copies the resource to city6.db in the app's database
 * directory when that file is absent, and opens it read-only. getProvinces and getCitys then query
 * T_Province and T_City and map each row to an AddressBean. If the database did not open, both
 * return empty lists instead of failing.
 */
package com.evnotra.lib.utilandview.dialog.addresspicker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evnotra.lib.utilandview.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Description 地址数据库读取工具
 */

public class AddressDatabase {

    /**
     * Null until initDatabase opens the file.
     */
    private SQLiteDatabase database;
    private Context context;

    public AddressDatabase(Context context) {
        this.context = context;
    }

    public void initDatabase() {
        // 删除旧版数据库
        File databasePath = context.getDatabasePath("city5.db");
        if (databasePath.exists()) {
            databasePath.delete();
        }

        File file = context.getDatabasePath("city6.db");
        if (!file.exists()) {
            try {
                copyDatabaseFile(file);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so the next use copies again instead of opening it.
                file.delete();
            }
        }

        // Checked again after the copy, because a failed copy deletes the file and leaves database
        // null.
        if (file.exists()) {
            database = SQLiteDatabase.openDatabase(context.getDatabasePath("city6.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    private void copyDatabaseFile(@NonNull File file) throws IOException {
        // 读取R.raw下数据库文件
        final BufferedInputStream inputStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.address));
        // createNewFile makes an empty file only if none exists; the output stream then fills it
        // in 4096-byte chunks until read returns -1.
        file.createNewFile();

        final BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
        try {
            byte[] buffer = new byte[4096];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            output.flush();
        } finally {
            // Both streams close even when a read or write throws, and the exception still reaches
            // initDatabase.
            output.close();
            inputStream.close();
        }
    }

    @NonNull
    public ArrayList<AddressBean> getProvinces(boolean skipGAT, boolean skipFori) {
        ArrayList<Integer> skipCodes = new ArrayList<>();
        if (skipGAT) {
            skipCodes.add(AddressBean.CODE_AOMEN);
            skipCodes.add(AddressBean.CODE_HONGKONG);
            skipCodes.add(AddressBean.CODE_TAIWAN);
        }
        if (skipFori) {
            skipCodes.add(AddressBean.CODE_FORI);
        }
        // For example, with both flags set the query becomes SELECT * FROM T_Province WHERE Code
        // NOT IN (820000,810000,710000,900000); with neither flag set no WHERE clause is added.
        String sql = "SELECT * FROM T_Province"
                + (!skipCodes.isEmpty()
                ? " WHERE Code NOT IN (" + TextUtils.join(",", skipCodes) + ")"
                : "");

        ArrayList<AddressBean> provinces = new ArrayList<>();
        if (database != null) {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String name = cursor.getString(cursor.getColumnIndex("ProName"));
                int code = cursor.getInt(cursor.getColumnIndex("Code"));
                provinces.add(new AddressBean(id, code, name));
            }
            cursor.close();
        }
        return provinces;
    }

    @NonNull
    public ArrayList<AddressBean> getCitys(int provinceId) {
        ArrayList<AddressBean> addressBeans = new ArrayList<>();
        if (database != null) {
            // Cities are linked to a province by its ID column, not its Code, so callers pass the
            // province bean's getId().
            Cursor cursor = database.rawQuery("select * from T_City where ProID=?", new String[]{"" + provinceId});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String name = cursor.getString(cursor.getColumnIndex("CityName"));
                int code = cursor.getInt(cursor.getColumnIndex("Code"));
                addressBeans.add(new AddressBean(id, code, name));
            }
            cursor.close();
        }
        return addressBeans;
    }
}
