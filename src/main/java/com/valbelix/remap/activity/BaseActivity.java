package com.valbelix.remap.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * The activities' base: each one hands itself back through getChild().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract Activity getChild();
}
