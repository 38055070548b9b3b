/*
 * Drives the side menu that shows the logged-in user's name and round avatar, opens the feature
 * screens and lets the user replace the avatar. Tapping the avatar opens a dialog, and both the
 * camera and the gallery choice come back through onActivityResult. Both hand an image file path
 * to CropperActivity, whose returned path is stored in avatarPath and uploaded by submit. A
 * successful upload writes the new avatar URL into the shared user info held by MyApplication and
 * reloads the picture. The progress bar from BaseFragment doubles as a busy flag so only one
 * upload runs at a time.
 */
package com.renlelin.android.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.BaseAppointmentActivity;
import com.renlelin.android.app.activity.CropperActivity;
import com.renlelin.android.app.activity.MyFavoriteActivity;
import com.renlelin.android.app.activity.MyQuestionActivity;
import com.renlelin.android.app.activity.MySettingActivity;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页菜单
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bound by ViewUtils.inject in onCreateView, and also the click target that starts the avatar
     * change flow.
     */
    @ViewInject(R.id.user_avatar)
    private ImageView userAvatarView;
    @ViewInject(R.id.user_name)
    private TextView userNameView;
    /**
     * Path of the cropped image from the cropper's "path" extra; submit reads it to build the
     * multipart file part.
     */
    private String avatarPath;
    /**
     * Static so the path set before the camera launches is still there when its result arrives.
     * The camera is told to write to this same file through EXTRA_OUTPUT.
     */
    private static String mCapureFilenameString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_main_page_menu, container, false);
        // Binds the @ViewInject fields and registers the @OnClick handler against the inflated
        // view; those fields stay null until this runs.
        ViewUtils.inject(this, parentView);
        return parentView;
    }

    @Override
    public void onResume() {
        try {
            // Resets to the logged-out placeholder first so a logout since the last resume leaves
            // no stale name or picture; the block below overwrites it when user info exists.
            userNameView.setText("未登录");
            userAvatarView.setImageResource(R.drawable.ic_launcher);
            if (MyApplication.getUserInfo() != null) {
                userNameView.setText(MyApplication.getUserInfo().name);
                // Loads asynchronously; the launcher icon set above stays visible until the
                // listener delivers the bitmap, which is cut to a circle before display.
                imageLoader.loadImage(
                        MyApplication.getUserInfo().avatar,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                userAvatarView.setImageBitmap(AbImageUtil
                                        .toRoundBitmap(loadedImage));
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * The annotation registers this handler for these seven views when ViewUtils.inject runs; an
     * id not in the switch falls to default and does nothing.
     */
    @OnClick({R.id.user_avatar, R.id.user_favorite_layout,
            R.id.user_question_layout, R.id.user_consult_layout,
            R.id.user_appointment_layout, R.id.user_collect_layout,
            R.id.user_setting_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar:
                selectImage();
                break;
            case R.id.user_favorite_layout:// 我的收藏
                startActivity(MyFavoriteActivity.class);
                break;
            case R.id.user_question_layout:// 我的问答
                startActivity(MyQuestionActivity.class);
                break;
            case R.id.user_consult_layout:// 专家咨询
                // serviceType selects the service shown by BaseAppointmentActivity: 2 for this
                // entry, 1 for the appointment entry below.
                Intent consultIntent = new Intent(getActivity(),
                        BaseAppointmentActivity.class);
                consultIntent.putExtra("serviceType", 2);
                startActivity(consultIntent);
                break;
            case R.id.user_appointment_layout:// 预约挂号
                Intent appointmentIntent = new Intent(getActivity(),
                        BaseAppointmentActivity.class);
                appointmentIntent.putExtra("serviceType", 1);
                startActivity(appointmentIntent);
                break;
            // Opens the same screen as the favorites entry above.
            case R.id.user_collect_layout:// 医生收藏
                startActivity(MyFavoriteActivity.class);
                break;
            case R.id.user_setting_layout:// 设置
                startActivity(MySettingActivity.class);
                break;
            default:
                break;
        }
    }

    // 3021: picked from gallery, 3023: taken with camera, 3022: cropped result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and any exception inside, such as a null intent or an
        // unresolved path, is caught and only printed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case 3021:
                        // The gallery returns a content URI, which is resolved to a file path
                        // because the cropper takes a path.
                        final Uri selectedImage = data.getData();
                        Intent intent = new Intent(getActivity(),
                                CropperActivity.class);
                        intent.putExtra("path",
                                Utils.getRealPathFromURI(getActivity(),
                                        selectedImage));
                        // Gallery and camera both continue with request 3022, so the cropped
                        // result is handled in one place.
                        startActivityForResult(intent, 3022);
                        break;
                    case 3022:
                        // The upload starts as soon as the cropped file's path is known.
                        avatarPath = data.getStringExtra("path");
                        submit();
                        break;
                    case 3023:
                        Intent intent1 = new Intent(getActivity(),
                                CropperActivity.class);
                        // Uses the path recorded in selectImage instead of the result intent,
                        // because the photo was written to that file.
                        intent1.putExtra("path", mCapureFilenameString);
                        startActivityForResult(intent1, 3022);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file at avatarPath as a multipart POST and applies the returned avatar URL. A
     * visible progress bar means an upload is in flight, so calls made then do nothing, and each
     * completion path sets it back to GONE.
     */
    private void submit() {
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                RequestParams params = new RequestParams();
                // STRICT mode with a fixed boundary string, using the platform default charset.
                MultipartEntity multipartEntity = new MultipartEntity(
                        HttpMultipartMode.STRICT,
                        "--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3q2",
                        Charset.defaultCharset());
                // Maps a form field name to its file parts; here only "images" can be filled, with
                // at most one file.
                HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();

                ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
                // With no path the map stays empty, the loop adds nothing and the request goes out
                // with no parts.
                if (!TextUtils.isEmpty(avatarPath)) {
                    fileBodies.add(new FileBody(new File(avatarPath),
                            "image/jpeg"));
                    mutiFileParams.put("images", fileBodies);
                }
                for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams
                        .entrySet()) {
                    ArrayList<ContentBody> filelist = entry.getValue();
                    if (null != filelist) {
                        for (ContentBody contentBody : filelist) {
                            multipartEntity.addPart(entry.getKey(), contentBody);
                        }
                    }
                }
                params.setBodyEntity(multipartEntity);
                // The current user's token is sent in the U2_TOKEN header.
                params.addHeader("U2_TOKEN",
                        MyApplication.getUserInfo().token);
                HttpUtils http = new HttpUtils();
                // Connection and read timeout of 30 * 1000 = 30000 ms.
                http.configTimeout(30 * 1000);
                String url = "http://www.dermatology-app.example:8080/mtp/modifyMySetting.htm?";
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            // A stopped request gets neither success nor failure, so the busy flag
                            // is cleared here as well.
                            @Override
                            public void onStopped() {
                                mProgressBar.setVisibility(View.GONE);
                                super.onStopped();
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    // ResultUtil decides success from the raw body. On success the
                                    // new URL is read from data.avatar, stored on the shared user
                                    // info and loaded into the avatar view.
                                    if (ResultUtil.isSuccess(responseInfo.result)) {
                                        UserInfoBean userInfoBean = MyApplication
                                                .getUserInfo();
                                        String avatar = new JSONObject(
                                                responseInfo.result)
                                                .getJSONObject("data")
                                                .getString("avatar");
                                        userInfoBean.avatar = avatar;
                                        // Writing it back through setUserInfo makes the next
                                        // onResume show the new avatar rather than the old one.
                                        MyApplication.setUserInfo(userInfoBean);
                                        imageLoader
                                                .loadImage(
                                                        MyApplication.getUserInfo().avatar,
                                                        new SimpleImageLoadingListener() {
                                                            @Override
                                                            public void onLoadingComplete(
                                                                    String imageUri,
                                                                    View view,
                                                                    Bitmap loadedImage) {
                                                                userAvatarView
                                                                        .setImageBitmap(AbImageUtil
                                                                                .toRoundBitmap(loadedImage));
                                                            }

                                                        });
                                    } else {
                                        // A rejected request shows the server's own message, while
                                        // a parse error shows the generic failure toast instead.
                                        Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
                                    }
                                } catch (Exception e) {
                                    Utils.showToast("提交失败");
                                }
                                // Runs after both branches and after a caught parse error.
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // Building or sending the request threw, so no callback will run and the flag must
                // be cleared here.
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a dialog with camera, gallery and cancel buttons; each choice starts an activity whose
     * result returns to onActivityResult under its own request code.
     */
    public void selectImage() {
        Utils.showBaseDialog(getActivity(), "选照片", null, null,
                "照相机拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Uri fileUri = Utils
                                    .getOutputImageFileUri(getActivity());
                            // Recorded before launching so request 3023 can pass the same file to
                            // the cropper.
                            mCapureFilenameString = fileUri.getPath();
                            Intent cameraintent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    fileUri);
                            startActivityForResult(cameraintent, 3023);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "从照片库选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent it = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(it, 3021);
                    }
                }, "取消", null).show();
    }

    /**
     * Shorthand for launching a screen without extras; it overloads the Fragment method by
     * parameter type.
     */
    private void startActivity(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

}
