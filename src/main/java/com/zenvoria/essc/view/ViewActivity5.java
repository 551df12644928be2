/*
 * Demo screen that shows activity_view5 and offers two button handlers: one calls
 * SDKHelper.payOrder with fixed sample values, and the other opens ViewActivity6.
 */
package com.zenvoria.essc.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.zenvoria.essc.R;
import com.zenvoria.essc.ca.base.ACallBack;
import com.zenvoria.essc.sdk.SDKHelper;

//测试跳转界面的类
public class ViewActivity5 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view5);
    }

    /**
     * @Description:SDK调用示范
     */
    public void click1(View v) {
        // The id check makes this handler do nothing unless it was invoked for button1.
        if (v.getId() == R.id.button1) {
            // Every exception that payOrder throws, including its empty-argument checks, ends in
            // the catch below and shows the same toast; none of these sample arguments is empty.
            try {
                //以下为调用ESSC SDK 示范
                SDKHelper.payOrder(ViewActivity5.this
                        , "42501"
                        , "12"
                        , "320582"
                        , "2019032808165542501004606"
                        , "402881a0624d81ae01624d8847af0009"
                        , "ESSC"
                        , new ACallBack() {
                            // Only logs the status flag; param and message are ignored.
                            @Override
                            public void doCallBack(boolean status, String param, String message) throws Exception {
                                //支付交易结束后的回调，此处仅打印结果
                                System.out.println(" SDKHelper.payOrder flag:::" + status);
                            }
                        }
                );
            } catch (Exception e) {
                Toast.makeText(ViewActivity5.this, "请先导入Essc SDK！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * @Description:打开ViewActivity6界面
     */
    public void click2(View v) {
        // The same guard applies for button2, and the toast below appears only if starting
        // ViewActivity6 throws.
        if (v.getId() == R.id.button2) {
            try {
                Intent intent = new Intent(ViewActivity5.this, ViewActivity6.class);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ViewActivity5.this, "请先导入Essc SDK！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
