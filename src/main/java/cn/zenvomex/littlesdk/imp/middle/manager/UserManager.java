/*
 * Stores game account credentials for the SDK in two places. A single default account is kept with
 * AES-encoded username and password in the private preferences file named by shareUserInfo. A JSON
 * copy of the same record goes into a file under external storage, and getUserInfo reads the
 * preferences first and falls back to that file. A second preferences file, named by allUserInfo
 * and held in mKV and mEditor, keeps several accounts keyed by username for multi-account quick
 * login. The shared instance must get init with a Context before any other method, because every
 * method reads mContext, mKV or mEditor.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.utils.AES;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	static final String LOG_TAG = "UserManager";
	/**
	 * The same key is handed to AES in both aes_encode and aes_decode, so everything stored here
	 * is encoded and decoded with one key.
	 */
	static final String KEY = "YOUR_AES_KEY";
	//AES加密
	private String aes_encode(String src) {		
		return new AES(KEY).Cipher(src);
	}
	//AES解密
	private String aes_decode(String src) {
		return new AES(KEY).InvCipher(src);
	}
	
	//游戏账号默认保存名
	private static String shareUserInfo = "LittleSDKUser";
	private static String allUserInfo = "LittleSDKAllUser";
	
	private static UserManager sharedUserManager = null;
	private SharedPreferences mKV;
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	
	/**
	 * Creates the instance on the first call; it has no Context until init runs.
	 */
	public static UserManager instance() {
		if (sharedUserManager == null) {
			sharedUserManager = new UserManager();
		}
		return sharedUserManager;
	}

	/**
	 * Must run before any other call. It stores the Context for later preference lookups and opens
	 * the multi-account store once, keeping one Editor in mEditor that put, remove and commit all
	 * reuse.
	 */
	public void init(Context context) {
    	mContext = context;
    	mKV = context.getSharedPreferences(allUserInfo, Context.MODE_PRIVATE);
    	mEditor = mKV.edit();
	}

	/**
	 * 获取默认的账号
	 */
	public String getDefaultUser() {
		// Stays empty when no default account exists (getUserInfo returns null) or when the
		// username field is missing.
		String username = "";
		try {
			JSONObject result = getUserInfo();
			// The stored username is AES-encoded in both the preferences and the file, so it is
			// decoded here.
			username = result != null ? aes_decode(result.getString("username")):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return username;
	}

	/**
	 * 获取默认账号的密码
	 */
	public String getPassword() {	
		String pwd = "";
		try {
			JSONObject result = getUserInfo();
			pwd =  result != null ? aes_decode(result.getString("password")):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pwd;
	}

	/**
	 * 获取默认账号的最后登陆时间
	 */
	public long getLoginTime() {
		// 0 means there is no default account or no stored time; otherwise the value is the
		// System.currentTimeMillis reading from the last saveUseInfo.
		long time = 0;
		try {
			JSONObject result = getUserInfo();
			time =  result != null ? result.getLong("logintime") : 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 是否绑定
	 */
	public boolean getBind() {
		boolean bind = false;
		try {
			JSONObject result = getUserInfo();
			bind =  result != null ? result.getBoolean("bind") : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bind;
	}
	
	/**
	 * 快速获取账号
	 * @return UserInfo对象
	 */
	public UserInfo getQuickUserInfo() {
		// Reads only the preferences copy, never the external file, and leaves bind unset; returns
		// null when no username is stored there.
		SharedPreferences userPreferences = mContext.getSharedPreferences(UserManager.shareUserInfo, Context.MODE_PRIVATE);
		UserInfo userinfo = null;
		if (!userPreferences.getString("username", "").equals("")) {
			userinfo = new UserInfo();
			userinfo.setUsername(aes_decode(userPreferences.getString("username", "")));
			userinfo.setPassword(aes_decode(userPreferences.getString("password", "")));
			userinfo.setLogintime(userPreferences.getLong("logintime", 0));
		}
		return userinfo;
	}
	
	/**
	 * 获取默认账号的一些信息
	 */
	private JSONObject getUserInfo() {
		// Preferences take priority: a non-empty username means the record there is used, with
		// username and password still encoded as stored.
		SharedPreferences userPreferences = mContext.getSharedPreferences(UserManager.shareUserInfo, Context.MODE_PRIVATE);
		if (!userPreferences.getString("username", "").equals("")) {
			try {
				JSONObject object = new JSONObject();
				object.put("username", userPreferences.getString("username", ""));
				object.put("password", userPreferences.getString("password", ""));
				object.put("logintime", userPreferences.getLong("logintime", 0));
				object.put("bind", userPreferences.getBoolean("bind", false));
				return object;			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Fallback used when preferences hold no username, such as when app data was cleared but
		// the file from an earlier saveUseInfo remains. Any read or parse error gives null.
		File  tPath = getHardwarePath();
		if(tPath.exists()){
			try{
				FileInputStream fin = new FileInputStream(tPath);   
				// available() is taken as the whole file size, and an empty file counts as no
				// account.
				int length = fin.available();
				if(length <=  0L){
					fin.close();
					return null;
				}		
				
				byte [] buffer = new byte[length];   
		        fin.read(buffer);       
		        fin.close();
		        return new JSONObject(EncodingUtils.getString(buffer, "UTF-8"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 保存账号信息（快速登陆账号）
	 */
	public  void saveUseInfo(String username , String password , boolean isbind){
		// The same encoded record goes to the external file and to preferences, so either source
		// can answer getUserInfo.
		JSONObject json = null;
		File  tPath = getHardwarePath();
		try{
			json = new JSONObject();
			json.put("username", aes_encode(username));
			json.put("password", aes_encode(password));
			// This timestamp and the one written to preferences come from separate calls and can
			// differ by a few milliseconds.
			json.put("logintime", System.currentTimeMillis());
			json.put("bind", isbind);
		}catch (JSONException e){
			e.printStackTrace();
		}

		try{
			// Replaces any earlier file, so only the latest record is kept on external storage.
			if(tPath.exists()){
				tPath.delete();
			}

			tPath.createNewFile();
			OutputStream out = new FileOutputStream(tPath);
			OutputStreamWriter outW = new OutputStreamWriter(out);
			try {
				outW.write(json.toString());
			} finally {
				outW.close();
			}
			out.close();			
		}catch (Exception e){
			e.printStackTrace();
		}		
		
		SharedPreferences userPreferences = mContext.getSharedPreferences(UserManager.shareUserInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putString("username", aes_encode(username));
		editor.putString("password", aes_encode(password));
		editor.putLong("logintime", System.currentTimeMillis());
		editor.putBoolean("bind", isbind);
		editor.commit();
	}
	
	/**
	 * 获取存储账号的路径
	 */
	private File getHardwarePath(){
		// Each directory level and the file name come from CommonUtils hashes of fixed words, so
		// the same path is built on every call.
		String cnMd5=CommonUtils.instance().md5("cn") ;
		String zenvomexMd5=CommonUtils.instance().md5("zenvomex") ;
		String littlesdkMd5=CommonUtils.instance().md5("littlesdk") ;
		String usernameMd5=CommonUtils.instance().md5("username") ;
		String path =  Environment.getExternalStorageDirectory().toString()+"/"+ cnMd5+"/" + zenvomexMd5 + "/" + littlesdkMd5+"/";
		File  tPath = new File(path);
		
		// Creates the directory chain if it is missing, so the later createNewFile and
		// FileOutputStream calls have a parent; the returned file itself is not created here.
		if(!tPath.exists()){			
			tPath.mkdirs();						
		}
		return new File(path+"/" + usernameMd5 + ".xml");		
	}
	
	/**
	 * 删除账号（包括快速登陆账号的信息）
	 */
	public void deleteAccount() {
		// Clears only the default-account store and its external copy; accounts kept through put
		// in the multi-account store stay in place.
		SharedPreferences userPreferences = mContext. getSharedPreferences(UserManager.shareUserInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.clear().commit();
		File  tPath = getHardwarePath();
		if(tPath.exists()){
			tPath.delete(); 
		}
	}
	
	/**
	 * 获取存储的多用户快速登陆
	 */
	public List<UserInfo> getAll() {
		// Returns null, not an empty list, when the multi-account store has no entries.
		List<UserInfo> userList = null;
		Map<String, ?> map = mKV.getAll();
		if(!map.isEmpty()){
			userList = new ArrayList<UserInfo>();
			Iterator<String> key = map.keySet().iterator();
			while(key.hasNext()){
				String id = key.next();
				// Each value is read as the JSON string built by put's String branch. An entry
				// whose JSON lacks a field is skipped, and the list follows map iteration order,
				// not login time.
				String userJson = (String) map.get(id);
				try {
					JSONObject object = new JSONObject(userJson);
					
					UserInfo info = new UserInfo();
					// Values come back exactly as put stored them; unlike the default account,
					// nothing here is AES-decoded.
					info.setUsername(object.getString("username"));
					info.setPassword(object.getString("password"));
					info.setLogintime(object.getLong("logintime"));
					userList.add(info);
			    }  catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return userList;
		}else{
			return userList;
		}
	}
	
	/**
	 * 保存多用户账号，用户名为key值（多用户快速登陆）
	 */
	 public void put(String key, Object value) {			
		// Only a String value is treated as a password: put("u1", "p1") stores under key u1 the
		// text {"username":"u1","password":"p1","logintime":<now>}. A Byte is widened to int, and
		// any other non-primitive type is stored through toString.
		if (value instanceof Boolean) {
			mEditor.putBoolean(key, ((Boolean) value).booleanValue());	
		} else if (value instanceof Integer || value instanceof Byte) {
			mEditor.putInt(key, ((Number) value).intValue());
		} else if (value instanceof Long) {			
			mEditor.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Float) {
			mEditor.putFloat(key, ((Float) value).floatValue());
		} else if (value instanceof String) {
			JSONObject buf = new JSONObject();
			try {
				buf.put("username", key);
				buf.put("password", value);
				buf.put("logintime", System.currentTimeMillis());
				mEditor.putString(key, buf.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mEditor.putString(key, value.toString());
		}
		// Written out immediately through the shared editor.
		commit();
	}
	 
	/**
	 * 删除某个账号信息
	 */
	public void remove(String key) {
		// Drops the entry stored under that username key from the multi-account store.
		mEditor.remove(key);
		mEditor.commit();
	}
	
	/**
	 * 保存信息
	 */
	public void commit(){
		mEditor.commit();
	}
}
