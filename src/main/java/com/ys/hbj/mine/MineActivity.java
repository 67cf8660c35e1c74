/*
 * Hosts the user-center web page and passes results from account binding, payment, camera and
 * image upload back into it. Broadcasts taken in by MyReceiver and server replies reaching
 * onSuccess become Handler messages, and each message's what code (2 to 6) picks which JavaScript
 * function the WebView calls. An image flows through onActivityResult: a gallery pick or a URI
 * held by webViewAll goes to the system crop screen, which writes to outputUri. The cropped file
 * is then Base64-encoded and posted, with mType choosing the endpoint. The server's returned Data
 * goes back to the page through the same code-2 path.
 */
package com.ys.hbj.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.qrcode.qrCodeActivity;
import com.ys.hbj.utils.FileStorage;
import com.ys.hbj.utils.PhotoBitmapUtils;
import com.ys.hbj.view.webViewAll;

import java.io.File;
import java.net.URI;
import java.util.Map;

public class MineActivity extends Base_Activity {

    /**
     * Request code whose OK result crops the image URI taken from webViewAll.
     */
    private final int IMAGE_RESULT_CODE = 2;
    /**
     * Request code for a gallery pick, resolved by handleImageOnKitKat or handleImageBeforeKitKat
     * depending on the SDK level.
     */
    private final int PICK = 1;
    private static final int TAKE_PHOTO = 11;
    /**
     * Source image for cropPhoto. If a gallery result carries no data, the value from an earlier
     * pick is left in place and is cropped again.
     */
    private Uri imageUri;
    private static final int CROP_PHOTO = 12;
    private static final int LOCAL_CROP = 13;
    private String imagePath;
    /**
     * One receiver instance registered under six actions in getData and unregistered once in
     * onDestroy.
     */
    private MyReceiver myReceiver;
    private Handler mHandler;
    private String userId;
    private WebView webView;
    /**
     * Set by the "com.hbj.userpic" broadcast. "personinfo" sends the next cropped image to the
     * avatar endpoint; any other value, including null, sends it to the general picture upload.
     */
    private String mType;
    // 调用照相机返回图片文件
    File tempFile;
    /** 请求码，相册 */
    public static final int PHOTO_PICKED_WITH_DATA = 2;
    /** 请求码，裁剪 **/
    public static final int PHOTO_REQUEST_CUT = 3;
    /**
     * File URI the crop screen writes into. cropPhoto sets it before launching, and the
     * PHOTO_REQUEST_CUT result reads it back.
     */
    Uri outputUri;
    File myFile;
    String outputurl;
    private String str_base64;
    String base64Str;

    public MineActivity() {
        super(R.layout.activity_mine, false);
        // Created in the constructor with no explicit looper, so it is bound to the looper of the
        // thread that builds the activity. Both receiver callbacks and onSuccess post here instead
        // of touching the WebView directly.
        mHandler = new Handler() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void handleMessage(Message message) {
                // Code 2 carries an uploaded or photographed file reference, 3 and 4 carry
                // account-binding info, and 5 and 6 carry payment results. Any other code is
                // ignored.
                switch (message.what) {
                    case 2:
                        String data = message.obj.toString();
                        // Joins the webViewAll value and the data with a pipe; for example "A7"
                        // and "img/1.jpg" give "A7|img/1.jpg".
                        String info = webViewAll.getbiaoshiId() + "|" + data;
                        // Posting puts the script call on the WebView's UI thread, which
                        // evaluateJavascript needs.
                        webView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                String call = "javascript:receiveFile(\"" + info + "\")";
                                webView.evaluateJavascript(call, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        // The upload toast only appears when the page's callback
                                        // value is non-empty.
                                        if (!TextUtils.isEmpty(value)) {
                                            Log.e("上传图片：", "成功！");
                                            Tool.Toast(MineActivity.this, "" + getString(R.string.app_image_up_success));
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 3:
                        String wechat_info = message.obj.toString();
                        webView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                String call = "javascript:receiveWechatBindID(\"" + wechat_info + "\")";
                                webView.evaluateJavascript(call, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            // The WeChat binding info is saved under
                                            // "wechatbanding" only after the page has returned a
                                            // non-empty value.
                                            SPUtils.put(MineActivity.this, "wechatbanding", wechat_info);
                                            Log.e("个人信息页面绑定微信：", "成功！");
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 4:
                        String zhifubao_info = message.obj.toString();
                        webView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                String call = "javascript:receiveAlipayBindID(\"" + zhifubao_info + "\")";
                                webView.evaluateJavascript(call, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            // The Alipay binding info is saved under "paybanding"
                                            // only after the page has returned a non-empty value.
                                            SPUtils.put(MineActivity.this, "paybanding", zhifubao_info);
                                            Log.e("H5个人信息页面支付宝绑定：", "成功！");
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 5:
                        String ali_info = message.obj.toString();
                        webView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                // The argument is built with qrCodeActivity.toJsonLiteral, and the
                                // call has no "javascript:" prefix, unlike codes 2 to 4. Code 6
                                // below follows the same pattern.
                                String call = "receiveAliPayResult(" + qrCodeActivity.toJsonLiteral(ali_info) + ")";
                                webView.evaluateJavascript(call, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            Log.e("返回支付宝支付结果给H5：", "成功！");
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 6:
                        String wechatPayResult = message.obj.toString();
                        webView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                String call = "receivePayResult(" + qrCodeActivity.toJsonLiteral(wechatPayResult) + ")";
                                webView.evaluateJavascript(call, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            Log.e("返回微信支付结果给H5：", "成功！");
                                        }
                                    }
                                });
                            }
                        });
                        break;
                }
            }

        };
    }

    @Override
    protected void getData() {
        userId = (String) SPUtils.get(this, "userId", "");
        myReceiver = new MyReceiver();
        // Each filter matches exactly one action, and the same receiver is registered for all six.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        IntentFilter wechatLoginFilter = new IntentFilter("com.hbj.weixin.login_info");
        IntentFilter alipayLoginFilter = new IntentFilter("com.hbj.alipay.login_info");
        IntentFilter cameraPhotoFilter = new IntentFilter("com.hbj.cameraphoto");
        IntentFilter alipayPayFilter = new IntentFilter("com.hbj.alipay.payinfo");
        IntentFilter wechatPayFilter = new IntentFilter("com.hbj.wechatpay.success");
        IntentFilter userPicFilter = new IntentFilter("com.hbj.userpic");
        ContextCompat.registerReceiver(this, myReceiver, wechatLoginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, alipayLoginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, cameraPhotoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, alipayPayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, wechatPayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, userPicFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Write and read storage permissions are requested separately, with request codes 5 and 6,
        // and only if not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    5);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    6);
        }
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        // Loads the user-center page with the userId read in getData.
        webViewAll.initWebView(this, webView, "http://admin.app.example/hamburger/index?url=UserCenter", userId, "", "");
    }

    @Override
    public void onSuccess(Map<String, Object> map, String url) {
        // The url argument is the endpoint key that upload_img or uploadCommonPic passed to
        // Http.requestPost. Both keys forward the reply's "Data" string as a code-2 message, so
        // the page receives it through receiveFile. Empty or missing Data, and any other key, send
        // nothing.
        switch (url) {
            case "UserAvatarInfo?UserAvatar=":
                String data = (String) map.get("Data");
                if (!TextUtils.isEmpty(data)) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
                break;
            case "UploadPictures?UploadImg=":
                String picturePath = (String) map.get("Data");
                if (!TextUtils.isEmpty(picturePath)) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = picturePath;
                    mHandler.sendMessage(message);
                }
                break;
        }
    }

    @Override
    public void onCancel(String s) {

    }

    /**
     * 上传头像
     */
    public void upload_img(String userId, String imgInfo) {
        // Builds the body {"id": userId, "img": imgInfo}. onSuccess matches the reply by this same
        // key string.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", userId);
        jsonObject.addProperty("img", imgInfo);
        Http.requestPost(MineActivity.this, "UserAvatarInfo?UserAvatar=", jsonObject);
    }

    /**
     * 上传h5 yoyo 图片
     */
    public void uploadCommonPic(String userId, String imgInfo) {
        // Same body shape as upload_img, but posted under the general picture key, which onSuccess
        // also handles.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", userId);
        jsonObject.addProperty("img", imgInfo);
        Http.requestPost(MineActivity.this, "UploadPictures?UploadImg=", jsonObject);
    }

    /**
     * 将uri转换 Bitmap
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            // Any failure, such as an unreadable URI, is printed and null is returned instead of
            // an exception.
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on request code: a gallery pick, a webViewAll image, the crop result that
        // triggers the upload, and code 8, a screen that returns a file path in its "result"
        // extra.
        switch (requestCode) {
            case PICK:
                // 如果是直接从相册获取
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    handleImageOnKitKat(data);
                } else {
                    handleImageBeforeKitKat(data);
                }
                break;
            // Only an OK result starts cropping, using the URI held by webViewAll rather than the
            // intent's data.
            case IMAGE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    imageUri = webViewAll.getImage_uri();
                    cropPhoto();
                }
                break;
            // No result-code check is made here; the file at outputUri is read whatever the crop
            // screen returned. Any exception in this chain is printed and nothing is uploaded.
            case PHOTO_REQUEST_CUT:
                try {
                    // Goes from the file-scheme Uri through java.net.URI to a File, because File
                    // takes a URI but not an Android Uri.
                    URI url = new URI(outputUri.toString());
                    myFile = new File(url);
                    // Newlines are removed so the encoded text forms one unbroken data URL.
                    base64Str = PhotoBitmapUtils.fileToBase64(myFile).replace("\n", "");
                    if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
                        if ("personinfo".equals(mType)) {
                            // The data-URL prefix declares JPEG, matching the outputFormat that
                            // cropPhoto requests.
                            upload_img(userId, "data:image/jpeg;base64," + base64Str);
                        }
                        else {
                            uploadCommonPic(userId, "data:image/jpeg;base64," + base64Str);
                        }
                    } else {
                        Tool.Toast(MineActivity.this, "" + getString(R.string.app_me_permition_contacts));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // This path skips cropping and always uploads as an avatar, whatever mType holds.
            case 8:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                String realpathFromUri = "";
                try {
                    realpathFromUri = data.getStringExtra("result");
                    myFile = new File(realpathFromUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                base64Str = PhotoBitmapUtils.fileToBase64(myFile).replace("\n", "");
                if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
                    upload_img(userId, "data:image/jpeg;base64," + base64Str);
                } else {
                    Tool.Toast(MineActivity.this, "" + getString(R.string.app_me_permition_contacts));
                }
                break;
        }

    }

    /**
     * 4.4 版本以上的相册解析方式
     */
    @TargetApi(19)
    private void handleImageOnKitKat(Intent data) {
        //获取的图片路径
        imagePath = null;
        // With null data, imageUri keeps its earlier value, and that URI is what gets resolved and
        // cropped.
        if (data != null) {
            imageUri = data.getData();
        }
        if (imageUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 如果是 document 类型的 Uri，则通过 document id 处理
                if (DocumentsContract.isDocumentUri(this, imageUri)) {
                    // The part of the document id after the colon becomes the media _ID; for
                    // example "image:42" gives the selection "_id=42".
                    String docId = DocumentsContract.getDocumentId(imageUri);
                    if ("".equals(imageUri.getAuthority())) {
                        String id = docId.split(":")[1];
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("".equals(imageUri.getAuthority())) {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse(""),
                                Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    }
                } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
                    // 如果是 content 类型的，则通过普通方式处理
                    imagePath = getImagePath(imageUri, null);
                } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                    // 如果是 file 类型的，则通过file方式处理
                    imagePath = imageUri.getPath();
                }
            }
            // Only imageUri reaches cropPhoto; imagePath and this decode do not affect which image
            // is cropped.
            decodeSampledBitmapFromDisk(imagePath, 100, 100);
            cropPhoto();
        }
    }

    /**
     * Resolves the returned URI to a path and crops it. Null data leaves everything unchanged and
     * opens no crop screen.
     */
    private void handleImageBeforeKitKat(Intent data) {
        if (data != null) {
            imageUri = data.getData();
            imagePath = getImagePath(imageUri, null);
            cropPhoto();
        }
    }

    public static Bitmap decodeSampledBitmapFromDisk(String path, int reqWidth, int reqHeight) {
        //  第一次解析，仅仅解析图片的尺寸参数
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        //  计算出sample size 采样率
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //  第二次解析，给定采样率，解析出图片，有可能略大于目标尺寸
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 计算出采样率
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        //  将实际的宽度和高度，同给出的比较，超出才压缩
        if (width > reqWidth || height > reqHeight) {
            // Rounded width and height ratios; the smaller one is used so neither side falls far
            // below the request. For a 4000x3000 image and 100x100, the ratios are 40 and 30,
            // giving 30. The decoder then rounds this down to a power of two, 16, which yields
            // 250x187.
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            inSampleSize = halfWidth < halfHeight ? halfWidth : halfHeight;
        }
        // Images already within both bounds keep a sample size of 1.
        return inSampleSize;
    }

    /**
     * 进入截图界面
     */
    private void cropPhoto() {
        FileStorage fileStorage = new FileStorage();
        // A new crop target file is created on every call, so each crop writes to its own file.
        File file = fileStorage.createCropFile();
        //隐式跳转到系统裁剪图片界面
        outputUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On Android 7.0 and later, the crop screen is given read access to the source URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");  //设置允许裁剪
        intent.putExtra("aspectX", 1);   //裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);//去黑边
        // With return-data false, the cropped image goes to the output file instead of the result
        // intent. The output is a 150x150 square because the aspect ratio is 1:1.
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);  //输出图片位置
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //关闭人脸识别
        intent.putExtra("outputX", 150); //输出图片宽度和高度
        intent.putExtra("outputY", 150);
        // The result comes back to onActivityResult as PHOTO_REQUEST_CUT.
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 获取图片的路径根据Uri
     */
    private String getImagePath(Uri externalContentUri, String selection) {
        String path = null;
        // Queries only on Android 8.0 and later; on older versions the path stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Cursor cursor = getContentResolver().query(externalContentUri, null, selection, null, null);
            if (cursor != null) {
                // Takes the DATA column of the first matching row. It returns null when there is
                // no row or the cursor is null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        return path;

    }

    /**
     * 压缩图片
     */
    public static Bitmap getImage(String imgSrc) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A sample size of 2 halves each side, so 800x600 decodes to 400x300. Decode failures
        // return null.
        newOpts.inSampleSize = 2;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imgSrc, newOpts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action's "result" extra is cast to String and posted with its handler code:
            // WeChat binding 3, Alipay binding 4, camera photo 2, Alipay payment 5, WeChat payment
            // 6.
            if ("com.hbj.weixin.login_info".equals(intent.getAction())) {
                String result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "个人页面微信绑定收到广播" + result);
                Message message = new Message();
                message.what = 3;
                message.obj = result;
                mHandler.sendMessage(message);
            } else if ("com.hbj.alipay.login_info".equals(intent.getAction())) {
                String result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "个人页面支付宝绑定收到广播", "" + result);
                Message message = new Message();
                message.what = 4;
                message.obj = result;
                mHandler.sendMessage(message);
            } else if ("com.hbj.cameraphoto".equals(intent.getAction())) {
                String result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "个人页面拍照返回", "" + result);
                Message message = new Message();
                message.what = 2;
                message.obj = result;
                mHandler.sendMessage(message);
            } else if ("com.hbj.alipay.payinfo".equals(intent.getAction())) {
                String alipayInfor = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "支付宝支付成功返回", "" + alipayInfor);
                Message message = new Message();
                message.what = 5;
                message.obj = alipayInfor;
                mHandler.sendMessage(message);
            } else if ("com.hbj.wechatpay.success".equals(intent.getAction())) {
                String wechatpayresult = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "微信支付成功返回", "" + wechatpayresult);
                Message message = new Message();
                message.what = 6;
                message.obj = wechatpayresult;
                mHandler.sendMessage(message);
            } else if ("com.hbj.userpic".equals(intent.getAction())) {
                // This action sends no message; it only records the type that decides the endpoint
                // for the next cropped upload.
                mType = intent.getStringExtra("type");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            // A single unregister removes all six filters registered for this receiver.
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back goes back in the WebView's history while it has entries and closes the activity
            // otherwise. The key is consumed either way; other keys use the default handling.
            if (webView.canGoBack()) {

                if (webView.copyBackForwardList().getSize() < 1) {
                    finish();
                } else {
                    webView.goBack();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
