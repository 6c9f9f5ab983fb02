/*
 * Shows a rotating banner inside a drawing component, judged by what the code does. At
 * construction it loads entries from a local SQLite table. animate() picks an entry.
 * drawCurrentFrame() draws a background, an icon, one or two lines of text and a download glyph. A
 * touch opens the entry's data as a VIEW intent. When the table is empty or the stored refresh
 * time is 12 hours old, a background thread posts device data and per-entry counters to a server,
 * parses a binary reply, then appends the new entries to the shared list and the table. List
 * additions and stat trimming synchronize on the component, as animate() does.
 */
package com.evrotia.screenguru.finger.component;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;

import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.vallaria.android.Component;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class AdComponent extends Component {
	private DatabaseHelper mDatabaseHelper = null;
	private ArrayList<AdElement> mAdList = null;
	/**
	 * Entry chosen by the last rotation; null hides the banner and makes touches fall through.
	 */
	private AdElement ad2Draw = null;
	/**
	 * Position of the last chosen entry; the next rotation starts searching just after it.
	 */
	private int mAdListIndex = 0;
	private static final int MARGIN = 5;
	private static final int SPACE = 4;
	
	private Bitmap bg;
	private Bitmap icon;
	private Bitmap download;
	/**
	 * Sent three times per request: as the pid query value, inside vps and as the second field of
	 * each tda record.
	 */
	private static final int UID = 10;
	/**
	 * Highest entry id known; it is computed from stored rows here and later replaced by the first
	 * int of a server reply.
	 */
	private int maxID = 0;
	/**
	 * Snapshot of maxID taken while a request is built and sent as aid.
	 */
	int currentMaxID = 0;
	
	private Paint paint = new Paint();

	private static final int TIMER = 15000; // max 15s
    /**
     * Starting at TIMER makes the first animate() call pick an entry at once; since each call adds
     * 40, later picks happen every 375 calls (15000 / 40).
     */
    private int counter = TIMER;//直接显示第一条广告
	// text color
	private int fontColor = Color.WHITE;


	
	public AdComponent(Context context, int iTicker, int iX, int iY, int iWidth, int iHeight) {
		super(context, iTicker, iX, iY, iWidth, iHeight);

		paint.setAntiAlias(true);
		paint.setColor(fontColor);
		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.LEFT);
		
		bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.adbg);
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);	
		download = BitmapFactory.decodeResource(context.getResources(), R.drawable.down);
		
		// Height is fixed to the background bitmap's height and the given width is kept, so the
		// layout arithmetic below depends on that bitmap.
		setSize(getWidth(), bg.getHeight());
		
		mDatabaseHelper = new DatabaseHelper(context);
		mAdList = mDatabaseHelper.getAllAds();
		
		for(int i = 0; i < mAdList.size(); i ++) {
			int id = mAdList.get(i).mID;
			maxID = (id > maxID)? id : maxID;
		}
		
		SharedPreferences sp = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
		long time = sp.getLong("last_update_time", 0);
		
		long t = System.currentTimeMillis();
		
		//更新数据
		if(mAdList.size() <= 0 || (t - time) >= 12 * 60 * 60 * 1000) {
			// A refresh runs when nothing is stored or at least 43,200,000 ms (12 h) have passed.
			// The time is saved when the thread starts, not when it succeeds.
			new NetworkThread().start();
			
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong("last_update_time", t);
			edit.commit();
		}
	}
	
	/**
	 * The paint must change as well, because drawing reads colour only from it.
	 */
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		paint.setColor(fontColor);
	}

	public boolean hasAd() {
		return (mAdList != null && mAdList.size() > 0);
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		// Rotation advances once per drawn frame, before anything is painted.
		animate();
		
		if(ad2Draw != null) {
			canvas.drawBitmap(bg, 0, 0, paint);
			canvas.drawBitmap(download, getWidth() - download.getWidth() - MARGIN, (getHeight() - download.getHeight()) / 2, paint);
			if(ad2Draw.icon == null) {
				// The icon is decoded once and cached in the entry; it is scaled to the default
				// icon's size so text layout sees one icon width, e.g. a 96x96 image against a
				// 48x48 default scales by 0.5.
				if(ad2Draw.mIconData != null && ad2Draw.mIconData.length > 0) {
					Bitmap adicon = BitmapFactory.decodeByteArray(ad2Draw.mIconData, 0, ad2Draw.mIconData.length);
					int ww = adicon.getWidth();
					int hh = adicon.getHeight();
					
					Matrix matrix = new Matrix();
					matrix.postScale((float)icon.getWidth() / ww, (float)icon.getHeight() / hh);
					
					ad2Draw.icon = Bitmap.createBitmap(adicon, 0, 0, ww, hh, matrix, true);
				} else {
					// Entries without icon data reuse the default icon.
					ad2Draw.icon = icon;
				}
			}
			
			canvas.drawBitmap(ad2Draw.icon, MARGIN, (getHeight() - ad2Draw.icon.getHeight()) / 2, paint);
			
			if(ad2Draw.mAdText != null && ad2Draw.mAdText.length() > 0) {
				paint.setTextSize(16);
				
				// Room for text is the width less five margins and the icon and download widths;
				// width 320, icon 48 and download 40 give 320 - 25 - 48 - 40 = 207.
				int maxWidth = getWidth() - (MARGIN * 5) - ad2Draw.icon.getWidth() - download.getWidth();
				int start = 0;
				int end = ad2Draw.mAdText.length();
				// breakText returns how many characters from start fit within maxWidth.
				int index = paint.breakText(ad2Draw.mAdText, start, end, true, maxWidth, null);
				int textX = MARGIN * 3 + ad2Draw.icon.getWidth();
				
				// The text fits on one line, so it is centred vertically: height 60 and size 16
				// give baseline (60 - 16) / 2 + 16 = 38.
				if(index == end) {
					canvas.drawText(ad2Draw.mAdText, textX, (getHeight() - paint.getTextSize()) / 2 + paint.getTextSize(), paint);
				} else {
					// Two lines plus SPACE are centred: height 60 gives first baseline (60 - 32 -
					// 4) / 2 + 16 = 28 and second 28 + 16 + 4 = 48.
					int textY = ((getHeight() - (int)paint.getTextSize() * 2 - SPACE) / 2) + (int)paint.getTextSize();
					
					canvas.drawText(ad2Draw.mAdText.substring(start, index), textX, textY, paint);
					start = start + index;
					// This count is relative to start, so end is made absolute on the next line.
					index = paint.breakText(ad2Draw.mAdText, start, end, true, maxWidth, null);
					end = start + index;
					
					String t = null;
					
					// If text is still left after the second line, its last fitting character is
					// dropped and "..." appended.
					if(end < ad2Draw.mAdText.length()) {
						t = ad2Draw.mAdText.substring(start, end - 1);
						t = t + "...";
					} else {
						t = ad2Draw.mAdText.substring(start);
					}
					
					canvas.drawText(t, textX, textY + paint.getTextSize() + SPACE, paint);
				}
				
			}
		}
	}

	@Override
	public synchronized boolean animate() {
		if(hasAd()) {
			counter += 40;
			if(counter >= TIMER) {
				counter = 0;
				
				// i runs 1..size, so the current entry is checked last; with one entry the index
				// wraps back to it.
				for(int i = 1; i <= mAdList.size(); i ++) {
					int index = mAdListIndex + i;
					
					if(index >= mAdList.size()) {
						// Wrap example: size 3, current 2, i = 2 gives 4 - 3 = 1.
						index = index - mAdList.size();
					}
					
					AdElement ad = mAdList.get(index);
					
					if(ad.displayCount < ad.mTimes) {
						long t = System.currentTimeMillis();
						
						// mDelay is in minutes, e.g. 5 means 300,000 ms; a never-shown entry has
						// time 0 and qualifies at once.
						if((t - ad.time) >= (ad.mDelay * 60 * 1000)) {
							mAdListIndex = index;
							ad.displayCount++;
							ad.time = System.currentTimeMillis();
							
							ad2Draw = ad;
							
							// Persisting keeps counts across restarts so getStatData can report
							// them.
							mDatabaseHelper.updateDisplayData(ad.mID, ad.displayCount, ad.time);
							
							return true;
						}
					}
				}
				
				// No entry qualified, so the banner stays hidden until the next 15000 cycle.
				ad2Draw = null;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// Only acts while an entry is shown and isTouchedIn accepts the point; the click is
		// counted and stored before the intent starts, and mAdOptData is parsed as a URI whatever
		// mAdOptCode holds.
		if(ad2Draw != null) {
			float x = event.getX();
			float y = event.getY();
			
			if(isTouchedIn(x, y)) {
				//广告点击计数
				ad2Draw.clickCount++;
				mDatabaseHelper.updateClickCount(ad2Draw.mID, ad2Draw.clickCount);
				//广告点击打开链接
				Uri uri = Uri.parse(ad2Draw.mAdOptData);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
				return true;
			}
		}
		return false;
	}


	/**
	 * One stored row: the server-sent fields, local display and click counters, a last-display
	 * time in ms, and a decoded icon bitmap that is never written to the table.
	 */
	class AdElement {
		public static final int OPT_NULL = 0;
		public static final int OPT_DOWNLOAD = 1;
		public static final int OPT_INSTALL = 2;
		public static final int OPT_CALL = 3;
		public static final int OPT_SMS = 4;
		public static final int OPT_BROWSE = 5;
		
		int mID;
		String mAppID;
		byte[] mIconData;
		String mAdText;
		int mAdOptCode;
		String mAdOptData;
		int mTimes;
		int mDelay;
		int displayCount;
		int clickCount;
		long time;
		
		Bitmap icon = null;
		
		public AdElement() {};
		
		public AdElement(int id, String appID, byte[] icon, String adText, int adOptCode, String adOptData, int times, int delay) {
			mID = id;
			mAppID = appID;
			mIconData = icon;
			mAdText = adText;
			mAdOptCode = adOptCode;
			mAdOptData = adOptData;
			mTimes = times;
			mDelay = delay;
		}
	}
	
	/**
	 * Opens a writable database in its constructor and keeps it in mDb for every query and update
	 * below.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "AD_DB";
		
		private static final String AD_TABEL = "AD_TABEL";
		private static final String COL_ID = "id";
		private static final String COL_APP_ID = "app_id";
		private static final String COL_ICON = "icon";
		private static final String COL_AD_TEXT = "ad_text";
		private static final String COL_OPT_CODE = "opt_code";
		private static final String COL_OPT_DATA = "opt_data";
		private static final String COL_TIMES = "times";
		private static final String COL_SRC_DELAY = "delay";
		private static final String COL_DISPLAY_COUNT = "display_count";
		private static final String COL_CLICK_COUNT = "click_count";
		private static final String COL_DISPLAY_TIME = "display_time";
		private SQLiteDatabase mDb;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mDb = this.getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// display_time is TEXT, so the time is written with String.valueOf and parsed back in
			// getAllAds.
			String createTableSql = "CREATE TABLE " + AD_TABEL + 
				" (" + COL_ID + " INTEGER primary key not null" + 
				", " + COL_APP_ID + " text" + 
				" ," + COL_ICON + " BLOB" + 
				" ," + COL_AD_TEXT + " text" + 
				"," + COL_OPT_CODE + " INTEGER" + 
				" ," + COL_OPT_DATA + " text" + 
				" ," + COL_TIMES + " INTEGER" + 
				" ," + COL_SRC_DELAY + " INTEGER" + 
				" ," + COL_DISPLAY_COUNT + " INTEGER" +
				" ," + COL_CLICK_COUNT + " INTEGER" +
				" ," + COL_DISPLAY_TIME + " TEXT" +
				");";
			db.execSQL(createTableSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all rows and recreates the table, so stored counters are lost.
			db.execSQL("DROP TABLE IF EXISTS " + AD_TABEL + ";");
			onCreate(db);
		}
		
		//删除多余的
		public void deleteExpireData() {
			
		}
		
		//添加广告条目
		public void addAdData(AdElement ad) {
			// Deleting first makes a re-fetched id replace its row; the counter and time columns
			// are not set here, so the row keeps none of its old counts.
			delAdData(ad.mID);
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_ID, ad.mID);
			initialValues.put(COL_APP_ID, ad.mAppID);
			initialValues.put(COL_ICON, ad.mIconData);
			initialValues.put(COL_AD_TEXT, ad.mAdText);
			initialValues.put(COL_OPT_CODE, ad.mAdOptCode);
			initialValues.put(COL_OPT_DATA, ad.mAdOptData);
			initialValues.put(COL_TIMES, ad.mTimes);
			initialValues.put(COL_SRC_DELAY, ad.mDelay);
			mDb.insert(AD_TABEL, null, initialValues);
		}
		
		//更新显示次数和显示时间
		public void updateDisplayData(int id, int displayCount, long displaytime) {
			// The where clause is built from an int, so no quoting is involved.
			String where = COL_ID + " = " + id;
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_DISPLAY_COUNT, displayCount);
			initialValues.put(COL_DISPLAY_TIME, String.valueOf(displaytime));
			mDb.update(AD_TABEL, initialValues, where, null);
		}
		
		//更新点击次数
		public void updateClickCount(int id, int clickCount) {
			String where = COL_ID + " = " + id;
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_CLICK_COUNT, clickCount);
			mDb.update(AD_TABEL, initialValues, where, null);
		}
		
		//删除广告条目
		public void delAdData(int id) {
			mDb.delete(AD_TABEL, COL_ID + " = " + id, null);
		}
		
		//得到所有广告条目
		public ArrayList<AdElement> getAllAds() {
			Cursor cursor = mDb.query(AD_TABEL, 
					new String[] {COL_ID
					, COL_APP_ID 
					, COL_ICON
					, COL_AD_TEXT
					, COL_OPT_CODE
					, COL_OPT_DATA
					, COL_TIMES
					, COL_SRC_DELAY
					, COL_DISPLAY_COUNT
					, COL_CLICK_COUNT
					, COL_DISPLAY_TIME}, 
					null, null, null, null, null);
			
			ArrayList<AdElement> ads = new ArrayList<AdElement>(cursor.getCount());
			
			if(cursor.moveToFirst()) {
				do {
					AdElement ad = new AdElement();
					ad.mID = cursor.getInt(0);
					ad.mAppID = cursor.getString(1);
					ad.mIconData =  cursor.getBlob(2);
					ad.mAdText = cursor.getString(3);
					ad.mAdOptCode = cursor.getInt(4);
					ad.mAdOptData = cursor.getString(5);
					ad.mTimes = cursor.getInt(6);
					ad.mDelay = cursor.getInt(7);
					ad.displayCount = cursor.getInt(8);
					ad.clickCount = cursor.getInt(9);
					
					try {
						// An unset or non-numeric time falls back to 0, which makes the entry
						// eligible immediately.
						ad.time = Long.parseLong(cursor.getString(10));
					} catch (Exception e) {
						ad.time = 0;
					}
					
					ads.add(ad);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			
			return ads;
		}
	}
	
	/**
	 * Each start sends one request and merges its reply into the list and table.
	 */
	class NetworkThread extends Thread {
		public static final int CONNECTION_CMNET = 0;
		public static final int CONNECTION_CMWAP = 1;
		public static final int CONNECTION_WIFI = 2;
		private static final int DEFAULT_TIMEOUT = 20000;//连接超时20s
		/**
		 * Proxy host used on port 80 when getNetworkType reports CMWAP.
		 */
		private static final String WAP_URL = "10.0.0.172";
		// The ad server's address is a setting (system property finger.ad.server); runs and tests
		// point it at this machine.
		private static final String HOST = System.getProperty("finger.ad.server", "http://203.0.113.10:8080")
				+ "/adv/adv.do?proId=1&ver=1&funid=1&n=5&pid="+ UID;	

		//得到统计数据
		private String getStatData() {
			// Builds one "&tda=" record per entry: 1, UID, id, displayCount, then clickCount
			// twice. It must run under the component lock because it also removes entries whose
			// displayCount has reached mTimes, from both the list and the table. The i-- keeps the
			// loop on the element that shifted into the removed slot.
			String data = "";
			if(mAdList != null && mAdList.size() > 0) {
				for(int i = 0; i < mAdList.size(); i ++) {
					AdElement ad = mAdList.get(i);
					
					//tda=1_[投放计划ID]_[广告ID]_[曝光数]_[点击数]_[下载成功数]
					data += "&tda=1_" + UID + "_" + ad.mID + "_" + ad.displayCount +
						"_" + ad.clickCount + "_" + ad.clickCount;
					
					//剔除发送后次数已经为最大的数据
					if(ad.displayCount >= ad.mTimes) {
						mAdList.remove(ad);
						mDatabaseHelper.delAdData(ad.mID);
						i--;
					}
				}
			}
			
			return data;
		}
		
		public void run() {
			// Fields joined by '#': a literal 1, the SDK string, the model, Global.imei, UID,
			// width_height and a fixed version. If encoding fails the raw string is sent.
			String vps = "1#" + android.os.Build.VERSION.SDK + "#"
			+ android.os.Build.MODEL 
			+ "#" + Global.imei 
			+ "#" + UID + "#" 
			+ Global.ScreenWidth + "_" + Global.ScreenHeight
			+ "#01.00.00";
			
			//vps=1（操作系统）#OS主版本号（2.1或2.2等）#手机型号
			//#ICCID或IMEI#透传ID（可选参数）#屏幕信息#版本号(适用于个性化参数修改)
			
			String url = HOST;
			currentMaxID = maxID;
			try {
				vps = URLEncoder.encode(vps, "UTF-8");	//vps编码
			} catch (UnsupportedEncodingException e1) {				
				e1.printStackTrace();
			}
			// Holding the lock stops animate() from touching the list while stats are read and
			// trimmed.
			synchronized (AdComponent.this) {
				url += "&vps=" + vps + "&aid=" + currentMaxID + getStatData();
			}
			System.out.println("uri = " + url);
			
			// getHost strips scheme, path and port; the port comes from Uri.parse, and the full
			// URL still goes to HttpPost.
			HttpHost targetHost = new HttpHost(getHost(HOST), Uri.parse(HOST).getPort());

			// Create connect & execute it
	        HttpPost httpPost = new HttpPost(url);
	        httpPost.addHeader("Content-Type", "application/octet-stream");
	       
	        HttpClient client = new DefaultHttpClient();
	        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, DEFAULT_TIMEOUT);
	        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
					DEFAULT_TIMEOUT);
	        
	        //根据网络的不同，给予不同的代理方式
			int networkType = getNetworkType();
			if (CONNECTION_CMWAP == networkType) {
				HttpHost proxy = new HttpHost(WAP_URL, 80);
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			
			HttpResponse response = null;
			try {
				// Any protocol or I/O error aborts the rest; entries already parsed stay in the
				// list and the table.
				response = client.execute(targetHost, httpPost);//执行
				int statusCode = response.getStatusLine().getStatusCode();
				
				if (statusCode == HttpStatus.SC_OK)	// success
				{
					HttpEntity entity = response.getEntity();	//get response
					
					if (entity != null) {
						InputStream is = entity.getContent();
						DataInputStream dis = new DataInputStream(is);
						
						// The reply is read with DataInputStream: an int maxID and an int count,
						// then per entry a skipped UTF, an int id, a UTF appID and another skipped
						// UTF. Next come an int icon length plus its bytes, a UTF text, ints for
						// times, delay and opt code, and a skipped int. A UTF opt data ends the
						// entry.
						maxID = dis.readInt();
						System.out.println("maxID = " + maxID);
						int num = dis.readInt();
						System.out.println("num = " + num);
						for(int i = 0; i < num; i ++) {
							AdElement ad = new AdElement();
							dis.readUTF();
							ad.mID = dis.readInt();	//广告项ID
							System.out.println("ad.mID = " + ad.mID);
							ad.mAppID = dis.readUTF();
							System.out.println("ad.mAppID = " + ad.mAppID);
							dis.readUTF();	//广告点击预览图
							int iconSize = dis.readInt();
							System.out.println("iconSize = " + iconSize);
							ad.mIconData = readBytes(dis, iconSize);  //图标数据
							
							ad.mAdText = dis.readUTF();	//广告文案
							System.out.println("ad.mAdText = " + ad.mAdText);
							ad.mTimes = dis.readInt();	//投放次数
							System.out.println("ad.mTimes = " + ad.mTimes);
							ad.mDelay = dis.readInt();	//延迟时间
							System.out.println("ad.mDelay = " + ad.mDelay);
							ad.mAdOptCode = dis.readInt();	//广告操作编码
							System.out.println("ad.mAdOptCode = " + ad.mAdOptCode);
							dis.readInt();	//操作参数长度
							ad.mAdOptData = dis.readUTF();	//操作参数数据
							System.out.println("ad.mAdOptData = " + ad.mAdOptData);
							
							// Only the list add needs the lock; the table insert runs outside it.
							synchronized (AdComponent.this) {
								mAdList.add(ad);
							}
							mDatabaseHelper.addAdData(ad);
						}
						dis.close();
					}					
					
					// screen belongs to the superclass; a redraw is asked for only after a 200
					// reply.
					if (screen != null)
						screen.updateScreen();
				}				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads exactly size bytes in chunks of up to 4096. A negative size throws IOException and
		 * an early end of stream throws EOFException. Capacity starts at min(size, 4096), so a
		 * large claimed length is not allocated up front. Size 10000 takes reads of 4096, 4096 and
		 * 1808 when each read fills.
		 */
		private byte[] readBytes(DataInputStream dis, int size) throws IOException {
			if (size < 0) {
				throw new IOException("invalid length: " + size);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 4096));
			byte[] buf = new byte[4096];
			int remaining = size;
			while (remaining > 0) {
				int read = dis.read(buf, 0, Math.min(remaining, buf.length));
				if (read < 0) {
					throw new EOFException();
				}
				out.write(buf, 0, read);
				remaining -= read;
			}
			return out.toByteArray();
		}
	
		private String getHost(String url) {
			String host = null;
			int index = url.indexOf("/", 13);
			if (index > 13) {
				host = url.substring(7, index);
			} else {
				host = url.substring(7);
			}

			index = host.indexOf(':', 6);
			if (index > 0) {
				host = host.substring(0, index);
			}

			return host;
		}
		
		/**
		 * Returns WIFI for Wi-Fi. For mobile it returns CMNET when neither a default nor a context
		 * proxy host is set, otherwise CMWAP. Other types, or no connecting or connected network,
		 * give -1.
		 */
		private int getNetworkType() {
			final Context context = AdComponent.this.context;
			final ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			final NetworkInfo info = connectivity.getActiveNetworkInfo();
			
			if (info != null
				&& (info.getState() == NetworkInfo.State.CONNECTING || info
					.getState() == NetworkInfo.State.CONNECTED)) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					return CONNECTION_WIFI;
				}
				
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					// a configured proxy means a WAP connection
					if (null == Proxy.getDefaultHost()
						&& null == Proxy.getHost(context)) {
						return CONNECTION_CMNET;
					} else {
						return CONNECTION_CMWAP;
					}
					 
				}
	
				return -1;
			}
			return -1;
		}
	}
}
