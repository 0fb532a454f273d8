/*
 * Gives the device a persistent A/B-test user tag stored under "user" in the "news_sdk_abtest"
 * preferences. On construction it reads the class's TestInfo annotation. In automatic mode it
 * reuses a stored tag, or else draws a weighted random TestUser field that matches the first
 * start/end window containing the current UTC+8 time, and draws an overdue user when no window
 * yields a tag. DebugSwitchList can force a fixed tag, or make every isTestUser check true. The
 * other setters rotate, replace or upgrade the tag and write it back each time.
 */
package com.go.news.engine.abtest;

import android.text.TextUtils;

import com.go.news.engine.preference.SharedPrefs;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** 
 * abtest类
 * <p> 
 * mRebuild 重置sp 用户信息
 * mStartTime mEndTime 表示测试起始时间和结束时间 两组测试时间 startTime[] 和 mEndTime[] 的元素一一对应
 * 元素为为 yyyy-MM-dd HH:mm:ss的模式，使用国际标准时间 UTC+8 
 * 
 * 使用方法:  
 * 1.修改注解 TestInfo 下 mRebuild mStartTime[] mEndTime[] 的值
 * 
 */
@TestInfo(startTime = "2016-06-01 00:00:00" ,endTime = "2016-06-30 23:59:00")
public class ABTest {
	
	/**
	 * When DebugSwitchList.sABTest_USER_TYPE equals this value the tag is assigned automatically;
	 * any other value is used directly as the tag.
	 */
	public static final String AUTO_USER = "auto";
	
	public static final String ABTEST_ACTION = "com.go.news.abtest";
	/**
	 * Eight hours in milliseconds: 8*60*60*1000 = 28,800,000.
	 */
	public static final long ABTEST_INTERVAL = 8 * 60 * 60 * 1000;
	private static final String SAVE_SP_KEY = "news_sdk_abtest";
    /**
     * Type codes passed to genUser; getUserList uses them to pick its filter.
     */
    private static final int USER_NORMAL_TEST = 0;
    private static final int USER_OVERDUE = 1;
    private static final int USER_UPGRADE = 2;

	private boolean mRebuild;
	private SharedPrefs mSp;
	private String mUser;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Index into the annotation's time arrays; it stays 0 when no window matches.
	 */
	private int mTimePosition;
	
	private static ABTest sInstance;
	
	public ABTest(){
		mSp = SharedPrefs.getInstance().getPrefs(SAVE_SP_KEY);
		init();
	}
	
	/**
	 * Created lazily on the first call.
	 */
	public static ABTest getInstance(){
		if (sInstance == null) {
			sInstance = new ABTest();
		}
		return sInstance;
	}
	
	private void init() {
		if (!getClass().isAnnotationPresent(TestInfo.class)) {
			throw new RuntimeException("the test info not exist");
		}
		TestInfo testInfo = getClass().getAnnotation(TestInfo.class);
		mRebuild = testInfo.rebuild();
		String[] mStartTimes = testInfo.startTime();
		String[] mEndTimes = testInfo.endTime();
		// Start and end arrays must be non-empty and of equal length, otherwise the constructor
		// throws.
		if (mStartTimes == null || mEndTimes == null || mStartTimes.length != mEndTimes.length || mStartTimes.length <= 0) {
			throw new RuntimeException("can not test time ");
		}
        String user;
		if (AUTO_USER.equals(DebugSwitchList.sABTest_USER_TYPE)) {
			user = mSp.getString("user", "");
			if (TextUtils.isEmpty(user)) {//没数据才生成数据
				// Rebuild only acts when no tag is stored, and it then clears the whole preference
				// file.
				if (mRebuild) {
					mSp.edit().clear().apply();
					mUser = null;
				}
				boolean isTestTime = false;
				for (int i = 0; i < mEndTimes.length; i++) {
					 mStartTime = mStartTimes[i];
					 mEndTime = mEndTimes[i];
					 isTestTime = isValid(mStartTime, mEndTime);
					if (isTestTime) {
						mTimePosition = i;
						user = genUser(USER_NORMAL_TEST);
						break;
					}
				}
				// Reached when no window matches, or when the matching window has no test fields,
				// in which case genUser returns null. Because mTimePosition is still 0 when no
				// window matched, overdue candidates then come from position 0.
				if (TextUtils.isEmpty(user)) {
					user = genUser(USER_OVERDUE);
				}
				mSp.edit().putString("user", user).apply();
			}
		} else {
			user = DebugSwitchList.sABTest_USER_TYPE;
			mSp.edit().putString("user", user).apply();
		}
		mUser = user;
	}
	
	public void setUpgradeUser(){
		mUser = genUser(USER_UPGRADE);
		mSp.edit().putString("user", mUser).commit();
	}
	
	/**
	 * Rotates a→e→t→w→b→c→a. Any other tag is kept and written back unchanged.
	 */
	public void changeUserType(){
		mUser = getInstance().getUser();
		if (getInstance().getUser().equals("a")) {
			mUser = "e";
		} else if (getInstance().getUser().equals("e")) {
			mUser = "t";
		} else if (getInstance().getUser().equals("t")) {
			mUser = "w";
		} else if (getInstance().getUser().equals("w")) {
			mUser = "b";
		} else if (getInstance().getUser().equals("b")) {
			mUser = "c";
		} else if (getInstance().getUser().equals("c")) {
			mUser = "a";
		}
		mSp.edit().putString("user", mUser).commit();
	}
	
	public void setUserType(String user){
		// Once the tag is "w", this setter no longer changes it.
		if (!"w".equals(getUser())) {
			mUser = user;
			mSp.edit().putString("user", mUser).commit();
		}
	}

	/**
	 * The index bounds the draw: with index 3 the pick is position 0, 1 or 2 of the weighted list.
	 */
	public void setUserType(int index){
		mUser = genUser(USER_NORMAL_TEST,index);
		mSp.edit().putString("user", mUser).commit();
	}
	
	public boolean isTestUser(String user) {
		if (DebugSwitchList.sABTest_swicth) {
			return true;
		}
		// An empty argument never matches.
		return (!TextUtils.isEmpty(user)) ? user.equals(this.getUser()) : false;
	}

	public boolean isTestUserIn(String... users) {
		if (users != null) {
			for (String user : users) {
				if (isTestUser(user)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String getUser(){
		if (TextUtils.isEmpty(mUser)) {
			// The default is generated on every such call, but it is returned only when nothing is
			// stored, and it is not saved here.
			mUser = mSp.getString("user", genUser(USER_NORMAL_TEST));
		}
		return mUser;
	}
	/**
	 * @param type 具体类型参阅 USER_NORMAL_TEST 定义
	 */
	private String genUser(int type){
		String tagUser = null;
		try {
			List<Field> tagUserList = getUserList(type);
			// Fields repeat by their odds, so a field with odds 3 next to one with odds 1 is drawn
			// with chance 3/4. An empty list makes get throw, and the method then returns null.
			int index = (int) (Math.random() * tagUserList.size());
			// get(null) reads a static field's value.
			tagUser = tagUserList.get(index).get(null).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagUser;
	}
	
	/**
	 * @param type 具体类型参阅 USER_NORMAL_TEST 定义
	 * @param index 从列表前 index 个用户中随机选取
	 */
	private String genUser(int type,int index){
		String tagUser = null;
		try {
			List<Field> tagUserList = getUserList(type);
			tagUser = tagUserList.get((int) (Math.random() * index)).get(null).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagUser;
	}
	
	private List<Field> getUserList(int type) {
		Field[] fields = TestUser.class.getDeclaredFields();
		if (fields == null) {
			throw new RuntimeException("not find test user");
		}
		boolean isAdd;
		List<Field> tagUserList = new ArrayList<Field>();
		for (Field field : fields) {
			if (field.isAnnotationPresent(TestUserModel.class)) {
				TestUserModel model = field.getAnnotation(TestUserModel.class);
				isAdd = false;
				switch (type) {
				case USER_NORMAL_TEST:
					// Each filter also requires the field's timePostion to equal the current
					// mTimePosition.
					isAdd = model.isTestUser() && model.timePostion() == mTimePosition;
					break;
				case USER_OVERDUE:
					isAdd = !model.isTestUser() && model.isOverdueUser() && model.timePostion() == mTimePosition;
					break;
				case USER_UPGRADE:
					isAdd = !model.isTestUser() && model.isUpGradeUser() && model.timePostion() == mTimePosition;
					break;
				}
				if (isAdd) {
					for (int i = 0; i < model.odds(); i++) {
						tagUserList.add(field);
					}
				}
			}
		}
		return tagUserList;
	}
	
	/**
	 * Both bounds are exclusive, so a current time exactly equal to the start or end is outside
	 * the window. A string that cannot be parsed returns false and that window is skipped.
	 */
	private boolean isValid(String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));// 国际时间UTC+8
		try {
			Date start = sdf.parse(startTime);// 开始时间
			// Formatting and re-parsing drops the milliseconds, so the comparison works at
			// one-second precision.
			Date now = sdf.parse(sdf.format(new Date()));// 当前时间
			Date end = sdf.parse(endTime);// 结束时间
			return now.before(end) && now.after(start);// 当前时间在起始时间和结束时间之间 否则返回false
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

}
