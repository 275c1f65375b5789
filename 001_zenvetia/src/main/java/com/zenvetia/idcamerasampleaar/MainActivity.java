/*
 * Lets the user enter a storage folder, pre-filled with the external storage root plus a slash,
 * and opens the library's Camera activity with that path and some drawable and color resource ids
 * as Bundle extras. When an activity started with the matching request code returns, a status code
 * in the result extras decides the outcome: on success the returned image name is shown in a text
 * view, and on error a toast is shown.
 */
package com.zenvetia.idcamerasampleaar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.camera.Camera;
import com.zenvetia.camera.Define;

public class MainActivity extends AppCompatActivity {

    private EditText mStorePathEditText;
    private Button mCameraButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    /**
     * Must run after setContentView, because it looks up views from that layout.
     */
    private void init(){
        // The trailing slash lets a file name be appended to the path directly.
        String defaultPath = Environment.getExternalStorageDirectory()+"/";

        mStorePathEditText = (EditText) findViewById(R.id.store_path_edittext);
        mCameraButton = (Button) findViewById(R.id.camera_button);

        mStorePathEditText.setText(defaultPath);

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is rejected; text of only spaces passes this check
                // and is sent trimmed, so as an empty string.
                if(mStorePathEditText != null
                        && !mStorePathEditText.getText().toString().equals("")){
                    Bundle bundle = new Bundle();
                    bundle.putString("STORE_PATH",mStorePathEditText.getText().toString().trim());//指定存圖路徑
                    // These are resource ids passed as ints, not the resources themselves.
                    bundle.putInt("FRAME_DRAWABLE", R.drawable.ic_focus);//指定照相框樣式
                    bundle.putInt("FRAME_CENTER_ICON",R.drawable.camera_frontside);//指定照相框中間樣式
                    bundle.putInt("TOOL_BAR_COLOR",R.color.tool_bar_color);//設定拍照上方功能列顏色
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity.this,Camera.class);
                    // The request code must match the case in onActivityResult, or the camera
                    // result is never read.
                    startActivityForResult(intent, Define.Pref.REQUESTCODE);
                }else {
                    Toast.makeText(MainActivity.this,"請輸入儲存路徑",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; success or failure is read only from the JUDGE_CODE_ID extra,
        // and status values other than the two cases do nothing.
        switch (requestCode) {
            case Define.Pref.REQUESTCODE://照相回傳結果
                if(data != null && data.getExtras() != null) {
                    int isSuccess = data.getExtras().getInt("JUDGE_CODE_ID");//是否成功
                    switch(isSuccess){
                        case Define.ResultCode.SUCCESS://成功
                            TextView fileName = (TextView) findViewById(R.id.file_name_textview);
                            String imageName =  data.getExtras().getString("IMAGE_NAME");//圖片檔名
                            fileName.setText(imageName);
                            break;
                        case Define.ResultCode.ERROR:
                            Toast.makeText(this,"Open Camera Fail!",Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;

            default:
                break;
        }
        // Runs after the request-code switch, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
