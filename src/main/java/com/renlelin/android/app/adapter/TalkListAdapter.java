/*
 * Lays out a chat with two row layouts, chosen by direction. While a row is bound, an uncached
 * voice file is queued for download; a tap plays it through audioPlayUtils, which the owning
 * screen must set or taps do nothing. Downloads run one at a time on one background thread shared
 * by all instances.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.NewMessageBean;
import com.renlelin.android.app.service.DownloadTask;
import com.renlelin.android.app.utils.AudioPlayUtils;
import com.renlelin.android.app.utils.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Chat rows: the user's own messages (direction 2) on the right, the doctor's (direction 1) on
 * the left. A message whose msg is an http url is a voice message: its file is fetched into the
 * sound cache and a tap plays it through utils.audioPlayUtils.
 */
public class TalkListAdapter extends BaseListAdapter<NewMessageBean> {

	public final VoiceUtils utils = new VoiceUtils();
	
	public TalkListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let ListView recycle the right-side and left-side rows separately.
		// getView relies on this when it reuses convertView without checking which layout it
		// holds.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// This must match the layout choice in getView: direction 2 is type 0 with
		// listitem_talk_my, anything else is type 1.
		return mList.get(position).direction == 2 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewMessageBean bean = mList.get(position);
		boolean mine = bean.direction == 2;
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					mine ? R.layout.listitem_talk_my : R.layout.listitem_talk_other, parent, false);
		// The user's own rows without an avatar use MyApplication.getAvatar(). Other rows use
		// bean.avatar, and a null avatar shows the placeholder.
		ImageLoader.getInstance().displayImage(mine && bean.avatar == null ? MyApplication.getAvatar() : bean.avatar,
				(ImageView) convertView.findViewById(R.id.talk_avatar), Utils.getDefaultOptionsWithAvatar());
		TextView text = (TextView) convertView.findViewById(R.id.talk_text);
		View voiceLayout = convertView.findViewById(R.id.talk_voice_layout);
		final ImageView voice = (ImageView) convertView.findViewById(R.id.talk_voice);
		boolean isVoice = utils.isVoice(bean);
		// Both visibilities are set each time, because a recycled row may have held the other kind
		// of message.
		text.setVisibility(isVoice ? View.GONE : View.VISIBLE);
		voiceLayout.setVisibility(isVoice ? View.VISIBLE : View.GONE);
		if (isVoice) {
			utils.fetch(bean.msg);
			((TextView) convertView.findViewById(R.id.talk_voice_length)).setText(bean.length + "\"");
			// A new listener is made per bind and captures this row's bean, so a recycled row
			// plays its current message.
			voiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					utils.play(bean, voice);
				}
			});
		} else {
			text.setText(bean.msg);
		}
		return convertView;
	}

	public static class VoiceUtils {

		private static final ExecutorService DOWNLOADER = Executors.newSingleThreadExecutor();

		public AudioPlayUtils audioPlayUtils;
		private HashSet<String> fetched = new HashSet<String>();

		public boolean isVoice(NewMessageBean bean) {
			return bean.msg != null && bean.msg.startsWith("http");
		}

		/** Downloads the voice file once into the cache AudioPlayUtils plays from. */
		public void fetch(String url) {
			// Cached files are named by url.hashCode() inside the sound source folder.
			File file = new File(MyApplication.getSoundSourcePath(), String.valueOf(url.hashCode()));
			// fetched keeps a url from being queued again on every rebind before its file appears.
			// Once added, a url is never queued again by this instance, even if that download
			// failed.
			if (!file.exists() && fetched.add(url))
				DOWNLOADER.execute(new DownloadTask(url));
		}

		public void play(NewMessageBean bean, ImageView imageView) {
			// Own messages pass the current user's id and other messages pass null. With no
			// audioPlayUtils set, the tap is ignored.
			if (audioPlayUtils != null)
				audioPlayUtils.play(bean.msg, bean.direction == 2 ? MyApplication.getCurrentUserId() : null,
						imageView, null, null);
		}
	}
}
