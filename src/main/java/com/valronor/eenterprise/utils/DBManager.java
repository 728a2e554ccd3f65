/*
 * Opens a local SQLite city database and fills it on first use from a bundled text file.
 * getDataBase relies on the database user version, where 0 means empty. In that case initData runs
 * inside a transaction, and the version becomes 1 only if every insert succeeds. Names are stored
 * as GBK-encoded blobs, so readers must decode them with the same charset.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 城市数据库：province(code, name)、city(pcode, name)，名称以gbk编码存储。
 * 第一次打开时由assets中的city.txt（每行：省份代码|省份名称|城市,城市）建立
 */
public class DBManager {
    private static final String DB_NAME = "city.db";
    private static final String DATA_FILE = "city.txt";
    private static final Charset GBK = Charset.forName("gbk");
    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDataBase() {
        File file = context.getDatabasePath(DB_NAME);
        // Creates the databases folder if it is absent, since SQLite cannot create a file in a
        // missing directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase dataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (dataBase.getVersion() == 0) {
            dataBase.beginTransaction();
            try {
                initData(dataBase);
                dataBase.setVersion(1);
                dataBase.setTransactionSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // On an IOException the transaction ends without success, rolling back tables and
                // rows, and the version stays 0, so the next call retries the import; other
                // exceptions also roll back but propagate.
                dataBase.endTransaction();
            }
        }
        return dataBase;
    }

    private void initData(SQLiteDatabase dataBase) throws IOException {
        dataBase.execSQL("create table if not exists province(code text, name blob)");
        dataBase.execSQL("create table if not exists city(pcode text, name blob)");
        SQLiteStatement insertProvince = dataBase.compileStatement("insert into province(code, name) values(?, ?)");
        SQLiteStatement insertCity = dataBase.compileStatement("insert into city(pcode, name) values(?, ?)");
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "utf-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Each line needs three |-separated parts, namely code, province name and
                // comma-separated cities; for example "a|b|c,d" inserts province a named b plus
                // city rows c and d, each with pcode a.
                String[] parts = line.split("\\|");
                insertProvince.bindString(1, parts[0]);
                insertProvince.bindBlob(2, parts[1].getBytes(GBK));
                insertProvince.executeInsert();
                for (String city : parts[2].split(",")) {
                    // The compiled statements are reused, and each bind overwrites the previous
                    // row's values before executeInsert.
                    insertCity.bindString(1, parts[0]);
                    insertCity.bindBlob(2, city.getBytes(GBK));
                    insertCity.executeInsert();
                }
            }
        } finally {
            reader.close();
        }
    }
}
