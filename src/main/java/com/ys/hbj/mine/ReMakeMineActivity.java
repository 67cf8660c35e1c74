/*
 * Hosts a web page in a WebView and passes native results back into it by running JavaScript
 * callbacks. Gallery images, or an image URI held by webViewAll, go through a system crop
 * activity, are Base64-encoded and posted to the server. The returned path, plus account-binding
 * and payment results that arrive as local broadcasts, is sent as a numbered Message through
 * mHandler, which calls the matching page function. Fields carry state between steps: imageUri
 * feeds cropPhoto, outputUri carries the crop file to onActivityResult, and mType, set by an
 * earlier broadcast, picks the upload endpoint. A version check, started by a button or an
 * EventBus String event, drives an UpdateManager through dialogs.
 */
package com.ys.hbj.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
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
import com.ys.hbj.obj.UpdateInfo;
import com.ys.hbj.qrcode.qrCodeActivity;
import com.ys.hbj.utils.FileStorage;
import com.ys.hbj.utils.PhotoBitmapUtils;
import com.ys.hbj.version.UpdateManager;
import com.ys.hbj.view.webViewAll;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReMakeMineActivity extends Base_Activity {
	private WebView webView;
	private String userId;
	private String mItemTag;
	private MyReceiver myReceiver;
	String base64Str;
	File tempFile;
	File myFile;
	private String str_base64;
	public static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果
	/**
	 * Set by cropPhoto to the file the crop activity writes into, and read back in the
	 * PHOTO_REQUEST_CUT branch of onActivityResult.
	 */
	Uri outputUri;
	private final int IMAGE_RESULT_CODE = 2;
	private final int PICK = 1;
	/**
	 * Set only by the "com.hbj.userpic" broadcast; the value "personinfo" routes the cropped image
	 * to the avatar endpoint, and anything else, including null, routes it to the generic picture
	 * endpoint.
	 */
	private String mType;
	String imagePath;
	/**
	 * Source image for cropPhoto, filled either from the gallery pick result or from
	 * webViewAll.getImage_uri().
	 */
	private Uri imageUri;
	private static final int TAKE_PHOTO = 11;
	private static final int LOCAL_CROP = 13;
	private static final int CROP_PHOTO = 12;
	public static final int PHOTO_PICKED_WITH_DATA = 2;

	String outputurl;

	public ReMakeMineActivity() {
		super(R.layout.activity_mine, false);
	}

	@Override
	protected void getData() {
		// Falls back to an empty string when no user id has been stored; this value is sent as
		// "id" in both upload requests.
		userId = (String) SPUtils.get(this, "userId", "");
		// One receiver instance is registered for all six actions below, so the single
		// unregisterReceiver call in onDestroy removes every one of these registrations.
		myReceiver = new MyReceiver();
		IntentFilter intentFilter_weixinbanding = new IntentFilter("com.hbj.weixin.login_info");
		IntentFilter intentFilter_zhifubaobanding = new IntentFilter("com.hbj.alipay.login_info");
		IntentFilter intentFilter_camera = new IntentFilter("com.hbj.cameraphoto");
		IntentFilter intentFilter_zhifubao = new IntentFilter("com.hbj.alipay.payinfo");
		IntentFilter intentFilter_weixin = new IntentFilter("com.hbj.wechatpay.success");
		IntentFilter intentFilter_mPic = new IntentFilter("com.hbj.userpic");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		ContextCompat.registerReceiver(this, myReceiver, intentFilter_weixinbanding, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, myReceiver, intentFilter_zhifubaobanding, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, myReceiver, intentFilter_camera, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, myReceiver, intentFilter_zhifubao, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, myReceiver, intentFilter_weixin, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, myReceiver, intentFilter_mPic, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Request codes 5 and 6 are not handled by onActivityResult; the permission result is not
		// checked anywhere in this class.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
		}
		// Registration must stay paired with the unregister in onDestroy, otherwise the EventBus
		// keeps a reference to the finished activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void findView() {
		webView = findViewById(R.id.web_view);
		findViewById(R.id.bt_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateVersion();
			}
		});
		// 获取从前一页面传递过来的数据
		Intent intent_webview = getIntent();
		// The item_tag extra is appended as the url query parameter of the page loaded below; if
		// it is absent the literal text "null" is appended.
		mItemTag = intent_webview.getStringExtra("item_tag");
		//获取经纬度
		String latitude = (String) SPUtils.get(ReMakeMineActivity.this, "latitude", "");
		String longitude = (String) SPUtils.get(ReMakeMineActivity.this, "longitude", "");
		// Longitude comes first, e.g. longitude "121.5" and latitude "31.2" give "121.5|31.2";
		// with nothing stored the result is just "|".
		String location = longitude + "|" + latitude;
		webViewAll.initWebView(this, webView, "http://admin.vendorapp.example/hamburger/index?url=" + mItemTag, userId, location + "", "");
	}

	@Override
	public void onCancel(String action) {

	}

	@Override
	public void onSuccess(Map<String, Object> response, String action) {
		// The action key is the same endpoint string passed to Http.requestPost, which is how each
		// response is matched to its request.
		switch (action) {
			case "UserAvatarInfo?UserAvatar=": {
				// Both endpoints return the stored image path in "Data"; an empty path sends
				// nothing to the page, and a non-empty one becomes message 2, which mHandler
				// forwards to receiveFile.
				String path = (String) response.get("Data");
				if (!TextUtils.isEmpty(path)) {
					Message message_icon = new Message();
					message_icon.what = 2;
					message_icon.obj = path;
					mHandler.sendMessage(message_icon);
				}
				break;
			}
			case "UploadPictures?UploadImg=": {
				String path = (String) response.get("Data");
				if (!TextUtils.isEmpty(path)) {
					Message message_icon = new Message();
					message_icon.what = 2;
					message_icon.obj = path;
					mHandler.sendMessage(message_icon);
				}
				break;
			}
		}
	}


	/**
	 * Posts the Base64 data-URI image as the user's avatar; the response arrives later in
	 * onSuccess under the same action string.
	 */
	public void upload_img(String userId, String userAvatar) {
		/*上传头像*/
		JsonObject map_icon = new JsonObject();
		map_icon.addProperty("id", userId);
		map_icon.addProperty("img", userAvatar);
		Http.requestPost(this, "UserAvatarInfo?UserAvatar=", map_icon);
	}

	/**
	 * Same payload shape as upload_img but sent to the generic picture endpoint, used when mType
	 * is not "personinfo".
	 */
	public void uploadCommonPic(String userId, String imgUrl) {
		JsonObject map_icon = new JsonObject();
		map_icon.addProperty("id", userId);
		map_icon.addProperty("img", imgUrl);
		Http.requestPost(this, "UploadPictures?UploadImg=", map_icon);
	}

	/**
	 * uri转bitmap
	 *
	 * @param uri
	 * @param context
	 * @return
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		// Any failure, such as an unreadable URI, is logged and turned into a null return.
		try {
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
		switch (requestCode) {
			// Request code 8 returns a file path in the "result" extra rather than a URI, and that
			// file is uploaded directly as the avatar without cropping.
			case 8:
				if (resultCode != RESULT_OK || data == null) {
					return;
				}
				try {
					String image_path = data.getStringExtra("result");
					myFile = new File(image_path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Line breaks are stripped so the Base64 text fits in one data URI, for example
				// "data:image/jpeg;base64,/9j/…".
				base64Str = PhotoBitmapUtils.fileToBase64(myFile).replace("\n", "");
				if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
				/*上传头像*/
					upload_img(userId, "data:image/jpeg;base64," + base64Str);
				} else {
					Tool.Toast(ReMakeMineActivity.this, getString(R.string.app_me_permition_contacts) + "");
				}
				break;
			case PICK:
				// Only an explicit cancel is ignored here; any other result code goes on to read
				// data.getData().
				if (resultCode == RESULT_CANCELED) {
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					handleImageOnKitKat(data);
				} else {
					handleImageBeforeKitKat(data);
				}
				break;
			case IMAGE_RESULT_CODE:
				if (resultCode == RESULT_OK) {
					// The URI is taken from webViewAll, not from the result Intent, so it must be
					// set before this result arrives.
					imageUri = webViewAll.getImage_uri();
					cropPhoto();
				}
				break;
			case PHOTO_REQUEST_CUT:
				// Reads the JPEG the crop activity wrote to outputUri; any failure, including a
				// null outputUri or an unreadable file, is only logged and nothing is uploaded.
				try {
					myFile = new File(new URI(outputUri.toString()));
					base64Str = PhotoBitmapUtils.fileToBase64(myFile).replace("\n", "");
					if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
						if ("personinfo".equals(mType)) {
							upload_img(userId, "data:image/jpeg;base64," + base64Str);
						} else {
							uploadCommonPic(userId, "data:image/jpeg;base64," + base64Str);
						}
					} else {
						Tool.Toast(ReMakeMineActivity.this, getString(R.string.app_me_permition_contacts) + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	private void handleImageOnKitKat(Intent data) {
		// Cleared first so a path left over from an earlier pick is never reused when none of the
		// branches below match.
		imagePath = null;
		if (data != null) {
			// imageUri is only replaced when data is present; with null data the URI from an
			// earlier pick or camera shot stays in place and is cropped again.
			imageUri = data.getData();
		}
		if (imageUri != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (DocumentsContract.isDocumentUri(this, imageUri)) {
					String docId = DocumentsContract.getDocumentId(imageUri);
					if ("".equals(imageUri.getAuthority())) {
						// The document id has the form "type:id", so the part after the colon
						// becomes the MediaStore _ID in the selection.
						String id = docId.split(":")[1];
						String selection = MediaStore.Images.Media._ID + "=" + id;
						imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
					} else if ("".equals(imageUri.getAuthority())) {
						Uri contentUri = ContentUris.withAppendedId(Uri.parse(""), Long.valueOf(docId));
						imagePath = getImagePath(contentUri, null);
					}
				} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
					imagePath = getImagePath(imageUri, null);
				} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
					imagePath = imageUri.getPath();
				}
			}
			decodeSampledBitmapFromDisk(imagePath, 100, 100);
			// The crop works from imageUri; imagePath is not used by cropPhoto.
			cropPhoto();
		}
	}

	private void handleImageBeforeKitKat(Intent intent) {
		if (intent != null) {
			imageUri = intent.getData();
			imagePath = getImagePath(imageUri, null);
			cropPhoto();
		}
	}

	/**
	 * 根据指定的图像路径和大小来获取缩略图
	 * 第一次解析只读取宽度和高度，第二次按计算出的比例压缩解析图像。
	 *
	 * @param imagePath 图像的路径
	 * @param width     指定输出图像的宽度
	 * @param height    指定输出图像的高度
	 * @return 生成的缩略图
	 */
	public static Bitmap decodeSampledBitmapFromDisk(String imagePath, int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass allocates no pixels and only fills outWidth and
		// outHeight for the size calculation.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, width, height);

		// 使用获取到的inSampleSize值再次解析图像
		options.inJustDecodeBounds = false;
		// Decodes for real at 1/inSampleSize of the original size in each dimension.
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		return bitmap;
	}


	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within the requested size keep a sample size of 1, meaning no
		// downscaling.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private void cropPhoto() {
		// A new crop file is created on every call, and its URI is kept in outputUri so
		// onActivityResult can find the output.
		outputUri = Uri.fromFile(new FileStorage().createCropFile());// 缩放后的图像路径
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 7.0及以上授予读取Uri的权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On Android 7.0 and later the crop app needs this grant to read a content URI owned
			// by another app.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// With return-data false the cropped image is written only to EXTRA_OUTPUT, which is why
		// the result branch reads the file and not the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// Together with the 1:1 aspect values this asks for a 150x150 square image.
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 通过uri和selection来获取真实的图片路径
	 *
	 * @param uri
	 * @param selection
	 * @return
	 */
	private String getImagePath(Uri uri, String selection) {
		String path = null;
		// The query only runs on API 26 and above; on older versions this method always returns
		// null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Takes the DATA column of the first matching row; when nothing matches, path
					// stays null.
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 将路径还原为Bitmap
	 */
	public static Bitmap getImage(String imgPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 halves each side, e.g. 2000x1500 decodes to 1000x750, a quarter of
		// the pixels.
		opts.inSampleSize = 2;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		EventBus.getDefault().unregister(this);
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action becomes a Message whose what code selects the page callback in mHandler:
			// 3 and 4 for WeChat and Alipay binding, 2 for a captured photo path, 5 and 6 for
			// Alipay and WeChat payment results.
			if ("com.hbj.weixin.login_info".equals(intent.getAction())) {
				String weixin_info = (String) intent.getSerializableExtra("result");
				Log.e("HBJ", "个人页面微信绑定收到广播" + weixin_info);
				Message message = new Message();
				message.what = 3;
				message.obj = weixin_info;
				mHandler.sendMessage(message);
			} else if ("com.hbj.alipay.login_info".equals(intent.getAction())) {
				/*支付宝登录支付宝返回绑定收到广播*/
				String zhifubao_info = (String) intent.getSerializableExtra("result");
				Log.e("HBJ", "个人页面支付宝绑定收到广播", zhifubao_info + "");
				Message message = new Message();
				message.what = 4;
				message.obj = zhifubao_info;
				mHandler.sendMessage(message);
			} else if ("com.hbj.cameraphoto".equals(intent.getAction())) {
				/*拍照返回的图片*/
				String camera_photo = (String) intent.getSerializableExtra("result");
				Log.e("HBJ", "个人页面拍照返回", camera_photo + "");
				Message message = new Message();
				message.what = 2;
				message.obj = camera_photo;
				mHandler.sendMessage(message);
			} else if ("com.hbj.alipay.payinfo".equals(intent.getAction())) {
				/*支付宝支付成功*/
				String zhifubao_info = (String) intent.getSerializableExtra("result");
				Log.e("HBJ", "支付宝支付成功返回", zhifubao_info + "");
				Message message = new Message();
				message.what = 5;
				message.obj = zhifubao_info;
				mHandler.sendMessage(message);
			} else if ("com.hbj.wechatpay.success".equals(intent.getAction())) {
				/*微信支付成功*/
				String weixin_info = (String) intent.getSerializableExtra("result");
				Log.e("HBJ", "微信支付成功返回", weixin_info + "");
				Message message = new Message();
				message.what = 6;
				message.obj = weixin_info;
				mHandler.sendMessage(message);
			}else if ("com.hbj.userpic".equals(intent.getAction())){
				// Does not send a message; it only records the type that decides which endpoint
				// the next cropped image is uploaded to.
				mType = intent.getStringExtra("type");
			}
		}
	}

	/**
	 * 返回给H5消息的Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					String path = msg.obj.toString();
					// The page receives "id|path", where the id comes from
					// webViewAll.getbiaoshiId(), e.g. "7|/upload/a.jpg".
					final String info = webViewAll.getbiaoshiId() + "|" + path;
					webView.post(new Runnable() {
						@RequiresApi(api = Build.VERSION_CODES.KITKAT)
						@Override
						public void run() {
							// The value is placed directly inside double quotes, so it must not
							// contain a quote or backslash for the script to parse.
							String callback = "javascript:receiveFile(\"" + info + "\")";
							webView.evaluateJavascript(callback, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									if (!TextUtils.isEmpty(s)) {
										Log.e("上传图片：", "成功！");
										Tool.Toast(ReMakeMineActivity.this, getString(R.string.app_image_up_success) + "");
									}
								}
							});
						}
					});
					break;
				case 3:
					final String wechatInfo = msg.obj.toString();
					webView.post(new Runnable() {
						@RequiresApi(api = Build.VERSION_CODES.KITKAT)
						@Override
						public void run() {
							String callback = "javascript:receiveWechatBindID(\"" + wechatInfo + "\")";
							webView.evaluateJavascript(callback, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									if (!TextUtils.isEmpty(s)) {
										// The binding value is saved only when the page callback
										// returns a non-empty result.
										SPUtils.put(ReMakeMineActivity.this, "wechatbanding", wechatInfo);
										Log.e("个人信息页面绑定微信：", "成功！");
									}
								}
							});
						}
					});
					break;
				case 4:
					/*返回给H5支付宝绑定*/
					final String zhifubaoInfo = msg.obj.toString();
					webView.post(new Runnable() {
						@RequiresApi(api = Build.VERSION_CODES.KITKAT)
						@Override
						public void run() {
							String callback = "javascript:receiveAlipayBindID(\"" + zhifubaoInfo + "\")";
							webView.evaluateJavascript(callback, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									if (!TextUtils.isEmpty(s)) {
										SPUtils.put(ReMakeMineActivity.this, "paybanding", zhifubaoInfo);
										Log.e("H5个人信息页面支付宝绑定：", "成功！");
									}
								}
							});
						}
					});
					break;
				case 5:
					/*返回支付宝支付结果给H5*/
					final String ali_info = msg.obj.toString();
					webView.post(new Runnable() {
						@RequiresApi(api = Build.VERSION_CODES.KITKAT)
						@Override
						public void run() {
							// Payment results are passed through qrCodeActivity.toJsonLiteral
							// instead of being wrapped in raw quotes as in cases 2 to 4.
							String callback = "receiveAliPayResult(" + qrCodeActivity.toJsonLiteral(ali_info) + ")";
							webView.evaluateJavascript(callback, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									if (!TextUtils.isEmpty(s)) {
										Log.e("返回支付宝支付结果给H5：", "成功！=>" + ali_info);
									}
								}
							});
						}
					});
					break;
				case 6:
					/*返回微信支付结果给H5*/
					final String wechat_info = msg.obj.toString();
					webView.post(new Runnable() {
						@RequiresApi(api = Build.VERSION_CODES.KITKAT)
						@Override
						public void run() {
							String callback = "receivePayResult(" + qrCodeActivity.toJsonLiteral(wechat_info) + ")";
							webView.evaluateJavascript(callback, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									if (!TextUtils.isEmpty(s)) {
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

	//监听返回操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back navigation stays inside the page history while there is any, and the activity
			// closes once there is none.
			if (webView.canGoBack()) {
				if (webView.copyBackForwardList().getSize() < 1) {
					finish();
				} else {
					// When the start URL and the current page both contain "index?", startUrl is
					// cleared and the activity finishes; finish() does not return here, so goBack
					// still runs afterwards.
					if (webViewAll.startUrl != null && webViewAll.startUrl.contains("index?") && webView.copyBackForwardList().getCurrentItem().getOriginalUrl().contains("index?")) {
						Log.e("WebViewManger", "onKeyDown startUrl=>" + webViewAll.startUrl + " webView.copyBackForwardList().getCurrentItem().getOriginalUrl()=>" + webView.copyBackForwardList().getCurrentItem().getOriginalUrl());
						webViewAll.startUrl = null;
						finish();
					}
					webView.goBack();
				}

			} else {
				finish();
			}
			// Returning true consumes the back key so the activity does not also close by default.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private UpdateManager updateMan;
	private ProgressDialog progressDialog;
	private void updateVersion() {
		// Created lazily and reused; onPause drops it, so the next check builds a new manager
		// bound to appUpdateCb.
		if(updateMan == null) {
			updateMan = new UpdateManager(this, "vendorapp-v1.0.4.apk", "http://tfs.vendorapp.example:4103/Android/HanBaoji/update.xml", appUpdateCb);
		}
		updateMan.checkUpdate();
	}

	private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		@Override
		public void checkUpdateCompleted(Boolean hasUpdates, CharSequence updateInfo) {
			// Nothing is shown when the manager has no update info, even if hasUpdates is true.
			UpdateInfo updataInfo = updateMan.getUpdataInfo();
			if (updataInfo == null) {
				return;
			}
			if (hasUpdates) {
				showMultiBtnDialog(updataInfo);
			}
		}

		@Override
		public void downloadProgressChanged(int progress) {
			// Progress arrives on the 0 to 100 scale set by setMax in the download dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCanceled() {
		}

		@Override
		public void downloadCompleted(Boolean sucessful, CharSequence errorMsg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Installation through update() only starts after a successful download; a failure
			// just closes the progress dialog.
			if (sucessful) {
				updateMan.update();
			}
		}
	};

	private void showMultiBtnDialog(UpdateInfo updateInfo) {
		updateInfo.getVersionName();
		AlertDialog.Builder multiBtnDlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.version_update_hint) + "")
				.setMessage(getString(R.string.version_update_content) + updateInfo.getVersionName() + "\n" + updateInfo.getContent());
		// The positive button, labeled with version_update_next, only closes the dialog and starts
		// no download.
		multiBtnDlg.setPositiveButton(
				getString(R.string.version_update_next) + "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
		);
		multiBtnDlg.setNeutralButton(
				getString(R.string.version_update_hint) + "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new horizontal progress dialog is built on every download, and it
						// cannot be dismissed by touching outside it.
						progressDialog = new ProgressDialog(ReMakeMineActivity.this);
						progressDialog.setMessage(getString(R.string.version_update_download) + "");
						progressDialog.setIndeterminate(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(100);
						progressDialog.setProgress(0);
						progressDialog.show();

						// The manager may already have been dropped by onPause, in which case no
						// download starts.
						if(updateMan != null) {
							updateMan.downloadPackage();
						}
					}
				}
		);
		multiBtnDlg.setNegativeButton(
				getString(R.string.version_update_ignore) + "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);
		// Not cancelable, so the user has to pick one of the three buttons.
		multiBtnDlg.setCancelable(false);
		multiBtnDlg.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (updateMan != null) {
			// Leaving the screen cancels any running download and drops the manager.
			updateMan.cancelDownload();
			updateMan = null;
		}
		updateMan = null;
	}

	//接受传送过来的消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEventString(String action) {
		Log.e("version","version=>"+action);
		updateVersion();
	}
}
