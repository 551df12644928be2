package com.zenvoria.essc.view;

import android.support.v7.app.AppCompatActivity;

//ViewActivity5打开的界面
public class ViewActivity6 extends AppCompatActivity {

}
