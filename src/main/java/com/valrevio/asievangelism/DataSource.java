package com.valrevio.asievangelism;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. The readers use SELECT * and read columns by index, so the column order of
 * these tables is fixed. Folders and FileFolder are created by Main's one-time schema step.
 */
public class DataSource extends SQLiteOpenHelper {

    public DataSource(Context context) {
        super(context, "asievangelism.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Categories (CategoryId INTEGER PRIMARY KEY, CategoryName TEXT, Language TEXT, DateCreated TEXT, HasSubCategories INTEGER, ImageUrl TEXT);");
        db.execSQL("CREATE TABLE SubCategories (SubCategoryId INTEGER PRIMARY KEY, SubCategoryName TEXT, CategoryId INTEGER, Language TEXT, DateCreated TEXT, Platform TEXT);");
        db.execSQL("CREATE TABLE Downloads (Id INTEGER PRIMARY KEY AUTOINCREMENT, ResourceId INTEGER UNIQUE, Title TEXT, Description TEXT, ContentType TEXT, FileName TEXT, VersionNumber REAL, Platform TEXT, Keywords TEXT, URL TEXT, Publisher TEXT, Author TEXT, Language TEXT, CategoryId INTEGER, DatePublished TEXT, SubCategoryId INTEGER, ThumbnailFileName TEXT, IsLatest INTEGER, FileSize TEXT);");
        db.execSQL("CREATE TABLE Pages (PageId INTEGER PRIMARY KEY, Name TEXT, Url TEXT, ImageUrl TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
