/*
 * Shows one game's detail page for the id passed in the extras. The constructor inflates the
 * layout, binds the views and listeners in init, then requests the detail from WebAPI. The RPC
 * callback parses the reply into a GameDetail, or builds an error text, and hands it to the
 * handler through sendData. The handler hides the progress layout and then either fills the page
 * through initPage and loadData or shows a toast. Both download buttons share one listener that
 * reads the stored detail's URL, so they do nothing until a detail has been loaded.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.GameDetail;
import cn.zenvomex.littlesdk.imp.middle.manager.BitmapManager;
import cn.zenvomex.littlesdk.imp.middle.manager.Download;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GameView implements IContainerView {
	
	private ContainerActivity activity;

	private ImageView imageView;
	private TextView text_tag;
	private TextView game_name;
	private TextView game_capacity;
	private TextView game_type;
	private TextView game_integration;
	private TextView game_language;
	private TextView game_stag;

	private RatingBar ratingBar;
	private TextView game_text;

	/**
	 * Null until initPage stores a fetched detail. loadData reads every field from it, so it must
	 * be set before loadData runs.
	 */
	private GameDetail data;

	private BitmapManager bManager;

	private String gameId = "";

	private LinearLayout linearLayout;

	public GameView(ContainerActivity activity, Bundle extra) {
		this.activity = activity;
		
		activity.setContentView(R.layout.ggod_game_info);
		// Read before init and the request, and passed unchanged to WebAPI.gameDetail.
		gameId = extra.getString("id");
		init();

		// data is only assigned in initPage, which init does not call, so here it is still null
		// and the detail is always requested.
		if (data == null) {
			jinSubHttp();
		} else {
			initPage(data);
		}
	}
	
	private void init() {

		this.linearLayout = (LinearLayout) activity
				.findViewById(R.id.myprogressbar);
		this.text_tag = (TextView) activity.findViewById(R.id.icon_game_tag);
		this.game_name = (TextView) activity.findViewById(R.id.icon_game_name);
		this.game_capacity = (TextView) activity
				.findViewById(R.id.icon_game_capacity);
		this.game_type = (TextView) activity.findViewById(R.id.icon_game_type);

		this.game_integration = (TextView) activity
				.findViewById(R.id.icon_game_integration);
		this.game_language = (TextView) activity
				.findViewById(R.id.icon_game_language);
		this.game_stag = (TextView) activity.findViewById(R.id.icon_game_stag);
		this.imageView = (ImageView) activity.findViewById(R.id.icon_game_image);

		this.ratingBar = (RatingBar) activity.findViewById(R.id.icon_game_ratingbar);
		this.game_text = (TextView) activity.findViewById(R.id.icon_game_text);
		
		// The default icon is decoded once and given to BitmapManager, which loadData later uses
		// to load the game icon into imageView.
		this.bManager = new BitmapManager(BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.icon_default));
		
		
		// A single listener serves both the top and the bottom download button, so both behave the
		// same.
		OnClickListener downloadListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null) {   // 详情未取到时没有下载地址
					downloadGame(data.getDownloadUrl());
				}
			}
		};

		Button gameBtn = (Button) activity.findViewById(R.id.icon_game_button);
		gameBtn.setOnClickListener(downloadListener);

		Button dButton = (Button) activity.findViewById(R.id.icon_game_bottom_button);
		dButton.setOnClickListener(downloadListener);
		
		ImageView back = (ImageView) activity.findViewById(R.id.icon_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	
	/**
	 * Fires the detail request and returns at once. Every outcome (success, server error, parse
	 * error, transport failure) ends in exactly one sendData call.
	 */
	public void jinSubHttp( ) {

		WebAPI.gameDetail(gameId, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject result, Header[] headers) {
				try {
					// A reply with an "error" key counts as a failure. The server's text is
					// appended to the prefix and posted as a what 1 message.
					if (result.has("error")) {
						sendData(1, "获取失败:" + result.getString("error"),
								handler);
					} else {
						// Each field is read with getString, so a single missing key throws
						// JSONException. That jumps to the parse-error message, and no partial
						// detail is posted.
						JSONObject gameRtJsonObject = result
								.getJSONObject("game");
						GameDetail detail = new GameDetail();
						detail.setId(gameRtJsonObject.getString("id"));
						detail.setGameName(gameRtJsonObject
								.getString("name"));
						detail.setIcon(gameRtJsonObject.getString("icon"));
						detail.setGameType(gameRtJsonObject
								.getString("type"));
						detail.setTags(gameRtJsonObject.getString("tags"));
						detail.setFileSize(gameRtJsonObject
								.getString("size"));
						detail.setLanguage(gameRtJsonObject
								.getString("language"));
						detail.setScore(gameRtJsonObject.getString("score"));
						detail.setDesc(gameRtJsonObject
								.getString("description"));
						detail.setDownloadUrl(gameRtJsonObject.getString("url"));
						// what 0 carries the finished GameDetail to the handler, which passes it
						// to initPage.
						sendData(0, detail, handler);
					}
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String response) {
				sendData(1, "获取失败!", handler);
			}
		});
		
	}

	/**
	 * Created by a field initializer, which runs before the constructor body, so it already exists
	 * when the constructor calls jinSubHttp. It is bound to the constructing thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			// Hidden for every message, so the spinner goes away on success and on failure alike.
			linearLayout.setVisibility(View.GONE);

			switch (message.what) {
			case 0:
				GameDetail data = (GameDetail) message.obj;
				initPage(data);
				break;
			case 1:
				String msg_error = (String) message.obj;
				Toast.makeText(activity,
						msg_error, Toast.LENGTH_LONG).show();
				break;

			case 2:
				String netError = (String) message.obj;
				Toast.makeText(activity,
						netError, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public void initPage(GameDetail dataDetail) {
		data = dataDetail;
		loadData();
	}

	/**
	 * Expects data to be non-null. The tags appear twice (text_tag and game_stag), and the points
	 * line uses getGameScore while the rating bar uses getScore.
	 */
	public  void loadData() {
		bManager.loadBitmap(data.getIcon(), imageView);
		text_tag.setText(data.getTags());
		game_name.setText(data.getGameName());
		game_type.setText("类型："+data.getGameType());
		game_stag.setText("标签："+data.getTags());
		game_capacity.setText("大小："+data.getFileSize());
		game_language.setText("语言："+data.getLanguage());
		game_integration.setText("积分："+data.getGameScore());
		// The score string is parsed directly into stars; for example, "4.5" gives a rating of
		// 4.5.
		ratingBar.setRating(Float.parseFloat(data.getScore()));
		game_text.setText(data.getDesc());
	}

	/**
	 * Any exception from building or starting the Download is caught, logged, and reported with a
	 * failure toast, so a bad URL does not escape the click handler.
	 */
	private void downloadGame(String url) {
		try {
			Download download = new Download(activity, "/39yx/", url, url.split("/")[url.split("/").length - 1]);
			download.download();
			Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * obtainMessage takes a pooled Message already targeted at the handler. sendToTarget queues
	 * it, so handleMessage runs on the handler's thread rather than inside the RPC callback.
	 */
	private void sendData(int what, Object obj, Handler handler) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.sendToTarget();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onResume() {	
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
