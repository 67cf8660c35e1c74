/*
 * Hosts a WebView user-center page and acts as its native side: it picks, crops and Base64-encodes
 * images, posts them to the server, and passes local broadcast results back into page JavaScript.
 * An image starts as a pick result or an EventBus Intent, goes through handleImageOnKitKat or
 * handleImageBeforeKitKat to cropPhoto, and the crop result is read back from outputUri, encoded
 * and sent by upload_img or uploadCommonPic depending on mType. Server successes in onSuccess and
 * incoming broadcasts both become mHandler messages, whose what code picks the JavaScript function
 * that gets the payload. userId is refreshed each time the fragment is shown, so uploads carry the
 * id read at the last show.
 */
package com.ys.hbj.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.ys.hbj.Base_Fragment;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.utils.FileStorage;
import com.ys.hbj.utils.PhotoBitmapUtils;
import com.ys.hbj.view.webViewAll;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineFragment extends Base_Fragment {
    /**
     * One receiver instance is registered for all six actions in getData and removed once in
     * onDestroyView.
     */
    private MyReceiver myReceiver;
    private WebView webView;
    private String str_base64;


    @Override
    protected void findView() {
        // Every mHandler case posts to webView, so it must be found before any broadcast or upload
        // result arrives.
        webView = (WebView) findViewById(R.id.web_view);

    }

    /**
     * Both upload endpoints put the stored image path under "Data". A non-empty path becomes
     * message 2, so the page gets it through receiveFile. An empty or missing path is dropped
     * silently. The method string is the same key passed to Http.requestPost, which is how the
     * switch tells the two responses apart.
     */
    @Override
    public void onSuccess(Map<String, Object> data, String method) {
        String path ;
        switch (method){
            case "UserAvatarInfo?UserAvatar=":   //上传用户头像
                path = (String) data.get("Data");
                if(!TextUtils.isEmpty(path)){
                    Message message = new Message();
                    message.what = 2;
                    message.obj = path;
                    mHandler.sendMessage(message);
                }
                break;

            case "UploadPictures?UploadImg=":    //上传个人中心通用图片
                path = (String) data.get("Data");
                if(!TextUtils.isEmpty(path)){
                    Message message = new Message();
                    message.what = 2;
                    message.obj = path;
                    mHandler.sendMessage(message);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sends {"id": userId, "img": data URI} to the avatar endpoint; the reply comes back in
     * onSuccess under the same method key.
     */
    public void upload_img(String userId, String userImg){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", userId);
        jsonObject.addProperty("img",userImg);
        Http.requestPost(this, "UserAvatarInfo?UserAvatar=", jsonObject);
    }

    /**
     * Same body as upload_img but a different endpoint; used for cropped images whose mType is not
     * "personinfo".
     */
    public void uploadCommonPic(String userId, String userImg){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", userId);
        jsonObject.addProperty("img",userImg);
        Http.requestPost(this, "UploadPictures?UploadImg=", jsonObject);
    }

    /**
     * Set only by the "com.hbj.userpic" broadcast and kept until the next one; at crop time
     * "personinfo" routes to the avatar upload, and any other value, including null, routes to the
     * common upload.
     */
    private String mType;


    @Override
    public void onCancel(String method) {

    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app. Registering
     * one receiver with several filters adds each filter, and the single unregisterReceiver call
     * in onDestroyView removes all of them. The EventBus registration pairs with the unregister
     * there as well.
     */
    @Override
    protected void getData() {
        myReceiver = new MyReceiver();
        IntentFilter wechatLoginFilter = new IntentFilter("com.hbj.weixin.login_info");
        IntentFilter alipayLoginFilter = new IntentFilter("com.hbj.alipay.login_info");
        IntentFilter cameraPhotoFilter = new IntentFilter("com.hbj.cameraphoto");
        IntentFilter alipayPayFilter = new IntentFilter("com.hbj.alipay.payinfo");
        IntentFilter wechatPayFilter = new IntentFilter("com.hbj.wechatpay.success");
        IntentFilter userPicFilter = new IntentFilter("com.hbj.userpic");

        EventBus.getDefault().register(this);


        ContextCompat.registerReceiver(getActivity(), myReceiver, wechatLoginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), myReceiver, alipayLoginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), myReceiver, cameraPhotoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), myReceiver, alipayPayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), myReceiver, wechatPayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), myReceiver, userPicFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    /**
     * Loads the full-size bitmap through the content resolver; any failure is printed and yields
     * null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context)
    {
        try
        {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    File tempFile;
    /**
     * File currently being encoded; it is overwritten by both the camera and the crop results.
     */
    File myFile;
    String base64Str;

    /**
     * Crop destination created in cropPhoto and read in the PHOTO_REQUEST_CUT case, so a crop
     * result can only be decoded after cropPhoto has run on this same instance.
     */
    Uri outputUri;

    /**
     * Request 8 carries a camera file path in the "result" extra. PHOTO_PICKED_WITH_DATA takes its
     * image URI from webViewAll and crops it. PHOTO_REQUEST_CUT encodes the cropped file. PICK
     * resolves a gallery result and then crops it.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                //相机
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                try {
                    String fileabPath = data.getStringExtra("result");
                    myFile = new File(fileabPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Line breaks are removed so the Base64 text fits into a single data URI string.
                base64Str = PhotoBitmapUtils.fileToBase64(myFile).replace("\n", "");
                if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
                    // Camera results always go to the avatar endpoint, whatever mType holds.
                    upload_img(userId,"data:image/jpeg;base64," + base64Str);
                } else {
                    Tool.Toast(getActivity(),getString(R.string.mine_file_permission));
                }
                break;

            case PHOTO_PICKED_WITH_DATA:
                // Any result other than OK leaves imageUri unchanged and starts no crop.
                if (resultCode == Activity.RESULT_OK) {
                    imageUri = webViewAll.getImage_uri();
                    cropPhoto();
                }
                break;

            case PHOTO_REQUEST_CUT:
                try {
                    // 此处拿原始的Url路径,不直接拿uri.getPath()
                    myFile = new File(new URI(outputUri.toString()));
                    base64Str = PhotoBitmapUtils.fileToBase64(myFile).replace("\n", "");
                    if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
                        // Example: after a userpic broadcast with type "personinfo", a crop ends
                        // up at upload_img; with type "banner" or no broadcast at all, it ends up
                        // at uploadCommonPic.
                        if("personinfo".equals(mType)){
                            upload_img(userId, "data:image/jpeg;base64," + base64Str);
                        } else {
                            uploadCommonPic(userId, "data:image/jpeg;base64," + base64Str);
                        }
                    } else {
                        Tool.Toast(getActivity(),getString(R.string.mine_file_permission));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case PICK:
                // Only RESULT_CANCELED stops here; any other code continues with data, which may
                // be null.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Input to the crop intent. It is set by a pick result, an EventBus Intent or
     * webViewAll.getImage_uri. When data is null, the previous value is kept and cropped again.
     */
    private Uri imageUri;
    /**
     * Resolves imagePath by URI kind: document URIs go through the authority checks, content URIs
     * read the provider's DATA column, and file URIs use their path directly. When imageUri is
     * null nothing happens, not even a crop.
     */
    private void handleImageOnKitKat(Intent data) {
        imagePath = null;
        if (data != null) {
            imageUri = data.getData();
        }
        if (imageUri == null) {
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DocumentsContract.isDocumentUri(getActivity(), imageUri)) {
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
                    // A content URI that is not a document URI is queried directly, with no
                    // selection.
                    imagePath = getImagePath(imageUri, null);
                } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                    imagePath = imageUri.getPath();
                }
            }
            decodeSampledBitmapFromDisk(imagePath, 100, 100);
            // The crop is built from imageUri, not imagePath, so it still starts when path
            // resolution leaves imagePath null.
            cropPhoto();
        }
    }


    String imagePath;

    /**
     * Request codes shared by startActivityForResult and the onActivityResult switch; each must
     * stay distinct from 8 and PICK.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 2;
    public static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Older-platform path: with null data it does nothing; otherwise it resolves the path and
     * starts the crop.
     */
    private void handleImageBeforeKitKat(Intent data) {
        if (data != null) {
            imageUri = data.getData();
            imagePath = getImagePath(imageUri, null);
            cropPhoto();
        }
    }

    private final int IMAGE_RESULT_CODE = 2;
    /**
     * Two decode passes. The first, with inJustDecodeBounds, reads only the width and height. The
     * second decodes pixels at the computed sample size. Example: a 4000x3000 file with a 100x100
     * request gives ratios 40 and 30, so the size is 30. The decoder rounds that down to a power
     * of two, 16, giving about 250x188.
     */
    public static Bitmap decodeSampledBitmapFromDisk(String file, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读取图片尺寸和类型信息
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }
    /**
     * Taking the smaller ratio keeps both decoded sides at or above the request. An image already
     * within bounds on both sides, or one whose bounds decode failed (sides of -1), returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // 计算出实际宽高和目标宽高的比率
        if (height > reqHeight || width > reqWidth) {
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * A new crop file is created on every call, and its URI is stored in outputUri for
     * onActivityResult. Before startActivityForResult, the intent asks for a square 150x150 JPEG
     * written to that URI; because return-data is false, the result is read from the file, not
     * from the returned Intent.
     */
    private void cropPhoto() {
        outputUri = Uri.fromFile(new FileStorage().createCropFile());
        final Intent intent = new Intent("com.android.camera.action.CROP");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * Returns the DATA column of the first matching row. The result is null when the query returns
     * no cursor or no rows.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
    /**
     * inSampleSize 2 halves each side, a quarter of the pixels. A decode exception returns null.
     */
    public static Bitmap getImage(String imgPath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 2;
        try {
            bitmap = BitmapFactory.decodeFile(imgPath, opt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The receiver was registered on the activity, so without this it would outlive the view and
     * keep posting to a dead webView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(myReceiver!=null){
            getActivity().unregisterReceiver(myReceiver);
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Any Intent posted to the default bus is treated as an image pick result and goes on to a
     * crop. It runs on the main thread because it starts an activity and writes fields shared with
     * onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Intent msg){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handleImageOnKitKat(msg);
        } else {
            handleImageBeforeKitKat(msg);
        }

    }

    /**
     * Read from SPUtils with "" as the default; null until the fragment is first shown.
     */
    private String userId;
    /**
     * Each time the fragment becomes visible, the page is reloaded with the current userId; hiding
     * it does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            userId = (String) SPUtils.get(getActivity(),"userId","");
            webViewAll.initWebView(getActivity(),webView, "http://admin.example/hamburger/index?url=UserCenter", userId,"","");
        }
    }

    public MineFragment() {
        super(R.layout.activity_mine, false);
    }

    /**
     * Maps actions to handler codes: the two binding broadcasts to 3 and 4, the photo broadcast to
     * 2, and the two payment broadcasts to 5 and 6. The userpic broadcast only stores mType. Other
     * actions are ignored. The "result" extra is cast to String, so extras of another type throw
     * ClassCastException here.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.hbj.weixin.login_info".equals(intent.getAction())){
                String js = (String) intent.getSerializableExtra("result");
                Log.e("HBJ","个人页面微信绑定收到广播"+ js);
                Message message = new Message();
                message.what = 3;
                message.obj = js;
                mHandler.sendMessage(message);
            } else if("com.hbj.alipay.login_info".equals(intent.getAction())){
                String js = (String) intent.getSerializableExtra("result");
                Log.e("HBJ","个人页面支付宝绑定收到广播", js+"");
                Message message = new Message();
                message.what = 4;
                message.obj = js;
                mHandler.sendMessage(message);
            } else if("com.hbj.cameraphoto".equals(intent.getAction())){
                String js = (String) intent.getSerializableExtra("result");
                Log.e("HBJ","个人页面拍照返回", js+"");
                Message message = new Message();
                message.what = 2;
                message.obj = js;
                mHandler.sendMessage(message);
            } else if("com.hbj.alipay.payinfo".equals(intent.getAction())){
                String js = (String) intent.getSerializableExtra("result");
                Log.e("HBJ","支付宝支付成功返回", js+"");
                Message message = new Message();
                message.what = 5;
                message.obj = js;
                mHandler.sendMessage(message);
            } else if("com.hbj.wechatpay.success".equals(intent.getAction())){
                String js = (String) intent.getSerializableExtra("result");
                Log.e("HBJ","微信支付成功返回", js+"");
                Message message = new Message();
                message.what = 6;
                message.obj = js;
                mHandler.sendMessage(message);
            }
            else if("com.hbj.userpic".equals(intent.getAction())){
                mType = intent.getStringExtra("type");
            }
        }
    }


    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * fragment. Each case posts to webView so evaluateJavascript runs on the view's thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2: // 上传头像，拍照返回；
                    String data = msg.obj.toString();
                    // Example: id "7" and path "/img/a.jpg" call receiveFile("7|/img/a.jpg").
                    // JSONObject.quote escapes quotes and line breaks so the payload cannot break
                    // the script.
                    String info = webViewAll.getbiaoshiId() + "|" + data;

                    webView.post(()->{
                        String js = "javascript:receiveFile(" + JSONObject.quote(info) + ")";
                        webView.evaluateJavascript(js, new ValueCallback<String>(){
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                if(!TextUtils.isEmpty(value)){
                                    Log.e("上传图片：","成功！");
                                    Tool.Toast(getActivity(),"" + getString(R.string.app_image_up_success));
                                }
                            }
                        });
                    });
                    break;

                case 3:  // 微信绑定
                    String wechatInfo = msg.obj.toString();
                    webView.post(()->{
                        String js = "javascript:receiveWechatBindID(" + JSONObject.quote(wechatInfo) + ")";
                        webView.evaluateJavascript(js, new ValueCallback<String>(){
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                if(!TextUtils.isEmpty(value)){
                                    // The binding data is stored under "wechatbanding" only after
                                    // the page callback returns a non-empty value.
                                    SPUtils.put(getActivity(),"wechatbanding", wechatInfo);
                                    Log.e("个人信息页面绑定微信：","成功！");
                                }
                            }
                        });
                    });
                    break;

                case 4:   // 支付宝绑定
                    String zhifubaoInfo = msg.obj.toString();
                    webView.post(()->{
                        String js = "javascript:receiveAlipayBindID(" + JSONObject.quote(zhifubaoInfo) + ")";
                        webView.evaluateJavascript(js, new ValueCallback<String>(){
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                if(!TextUtils.isEmpty(value)){
                                    // Same pattern as case 3, stored under "paybanding".
                                    SPUtils.put(getActivity(),"paybanding", zhifubaoInfo);
                                    Log.e("H5个人信息页面支付宝绑定：","成功！");
                                }
                            }
                        });
                    });
                    break;

                case 5:
                    String ali_info = msg.obj.toString();
                    webView.post(()->{
                        // Payment results pass through toJsArgument, so a JSON payload reaches the
                        // page as an object rather than a quoted string.
                        String js = "receiveAliPayResult(" + toJsArgument(ali_info) + ")";
                        webView.evaluateJavascript(js, new ValueCallback<String>(){
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                if(!TextUtils.isEmpty(value)){
                                    Log.e("返回支付宝支付结果给H5：","成功！");
                                }
                            }
                        });
                    });
                    break;

                case 6:
                    String wechat_info = msg.obj.toString();
                    webView.post(()->{
                        String js = "receivePayResult(" + toJsArgument(wechat_info) + ")";
                        webView.evaluateJavascript(js, new ValueCallback<String>(){
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                if(!TextUtils.isEmpty(value)){
                                    Log.e("返回微信支付结果给H5：","成功！");
                                }
                            }
                        });
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Parses raw with JSONTokener. Objects, arrays, numbers and booleans are inlined as JSON text,
     * and a literal null becomes null. Anything else, including a parse failure, becomes a quoted
     * string. Examples: {"code":0} stays an object, 9000 stays a number, and an empty raw throws,
     * is caught, and ends up as "".
     */
    private static String toJsArgument(String raw) {
        try {
            Object value = new JSONTokener(raw).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean) {
                return value.toString();
            }
            if (value == JSONObject.NULL) {
                return "null";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObject.quote(raw);
    }

    private static final int TAKE_PHOTO = 11;
    private static final int CROP_PHOTO = 12;
    String outputurl;
    /**
     * Request code for the gallery pick, matched by the PICK case in onActivityResult.
     */
    private final int PICK = 1;
    private static final int LOCAL_CROP = 13;


    /**
     * Returns the same instance that mHandler writes to; null until findView has run.
     */
    public WebView getWebView(){
        return webView;
    }


}
