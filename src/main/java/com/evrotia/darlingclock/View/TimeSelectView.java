/*
 * Draws a circular time picker: hour and minute digits side by side, a ring with a draggable knob,
 * an arrow under the active field, and am/pm labels in 12-hour mode. onDraw lays everything out on
 * each frame and stores the hit rectangles and knob position that onTouchEvent reads, so hit tests
 * always use the last drawn layout. A tap on the digits or labels changes mode or amPm and calls
 * animateSelection, which animates the arrow, the knob angle and a bulge of the ring. A drag near
 * the knob turns its angle into an hour or minute, reports it through TimeSelectListener, and
 * getHour and getMinute read the stored text back.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.goclockex.R;

/**
 * 
 * <br>类描述: 时间选择控件
 * 
 */
public class TimeSelectView extends View {
	
	/** 当前模式,3表示选中小时,2表示分钟 */
	private int mode = 3;
	/**模式,0为12小时制,1为24小时制*/
	private int clockMode=0;
	/** 4表示上午，5表示下午*/
	private int amPm=4;
	/** 画笔 */
	private final Paint trackPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Shared by the hour, minute, separator and unit text; onDraw sets it back to the large size
	 * at the start of every frame, because the unit label leaves it at the small size.
	 */
	private final Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Its size is set once in initView; only its colour changes, in onDraw.
	 */
	private Paint amPmPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 默认字体大小 */
	private int bigTextSize=DrawUtils.sp2px(50);
	/** 小号字体大 */
	private int smallTextSize=DrawUtils.sp2px(12);
	/** 上、下午的的字体大小大小*/
	private int amPmTextSize=DrawUtils.sp2px(17);

	private int lineSpacing=54;
	/** 偏移A值*/
	private int offsetA=20;
	/**偏移B值*/
	private int offsetB=20;
	/** 小时 */
	private String hourText = "08";
	/** 间隔 */
	private String separatorText = ":";
	/** 分钟 */
	private String minuteText = "50";
	/** 秒 */
    private String secondText = "10";
    /**'HOURS  MINUTES' */
    private String unitText = "HOURS";
	/** 存储角度,默认是360 */
	private float angle = 360f;
	/** 旋钮的X轴坐标 */
	private float knobX=0;
	/** 旋钮的Y轴坐标 */
	private float knobY=0;

	/** 触发触摸事件半径 */
	private float touchRadius = 100;

	
	/** 圆心的坐标X*/
	private int centerX=0;
	/** 小时,矩形Left*/
	private float hourLeft=0;
	/**小时，矩形Top*/
	private float hourTop=0;
	/** 矩形宽度*/
	private float hourWidth =0;
	/**小时，矩形高度 */
	private float hourHeight =0;

	/** 分钟,矩形Left*/
	private float minuteLeft=0;
	/**分钟，矩形Top*/
	private float minuteTop=0;
	/** 矩形宽度*/
	private float minuteWidth =0;
	/**分钟，矩形高度 */
	private float minuteHeight =0;
	
	/** 上午,矩形Left*/
	private float amLeft=0;
	/**上午，矩形Top*/
	private float amTop=0;
	/** 矩形宽度*/
	private float amWidth=0;
	/**上午，矩形高度 */
	private float amHeight=0;

	/** 下午,矩形Left*/
	private float pmLeft=0;
	/**下午，矩形Top*/
	private float pmTop=0;
	/** 矩形宽度*/
	private float pmWidth=0;
	/**下午，矩形高度 */
	private float pmHeight =0;
	
	/**
	 * hourColor and minuteColor are swapped by taps on the digits; amColor and pmColor are
	 * recomputed from amPm on every draw, so their initial values are overwritten.
	 */
	private int hourColor=0xFF424649;
	private int minuteColor=0xFFA1A1A1;
	private int amColor=hourColor;
	private int pmColor=minuteColor;
	/** 数字进入或退出的位移量*/
	private float animatedValue=0;
	/**外环半径偏移量*/
	private float radiusOffset=0;
	
	/**选择时间的回调接口*/
	private TimeSelectListener listener=null;
	
	/** 用于判断转动方向的角度*/
	private double lastAngle=0;
	
	
	/** 构造函数 */
	public TimeSelectView(Context context) {
		// Each constructor ends in initView, so knobBitmap exists before onDraw or onTouchEvent
		// read its size.
		super(context);
		initView(context);
	}

	public TimeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TimeSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TimeSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Decoded once; its width and height centre the knob on the ring and widen the knob touch
	 * test.
	 */
	private Bitmap knobBitmap=null;
	/** 初始化 */
	private void initView(Context context) {
		knobBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.time_selecte_circle_adjust);
	
		// Thin sans-serif face for the large digits; the unit label drawn with the same paint gets
		// it too.
		Typeface sans_serif_thin=Typeface.create("sans-serif-thin", Typeface.NORMAL);
		textPaint.setTypeface(sans_serif_thin);
		
		amPmPaint.setTextSize(amPmTextSize);
		
		//是否为24小时制
		if(AlarmUtils.is24HourFormat(context)){
			// clockMode is set only here, so a change of the system time format after construction
			// does not reach this view.
			clockMode=1;
		}else{
			clockMode=0;
		}

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Stored in a field because onTouchEvent measures drag angles around this centre.
		centerX=getWidth()/2;
	
		//半径定义
		int radius=getHeight()/2>getWidth()/2?getWidth()/2:getHeight()/2;
		//内环宽度大小
		int trackStrokeWidth=DrawUtils.dip2px(10);

		//外环半径大小(半径-20dp+内环宽度+偏移量)
		radius=radius-DrawUtils.dip2px(20);
		// Example with a 300×500 view at one pixel per dp: radius = min(150, 250) - 20 = 130, so
		// the ring is drawn at 130 + 10 + radiusOffset, which is 140 when no animation is running.
		float outerRadius=radius+trackStrokeWidth+radiusOffset;
		
		int centerY=getHeight()/2;

		//绘制外环
		trackPaint.setColor(0xFFF1F1F1);
		trackPaint.setStrokeWidth(trackStrokeWidth);
		trackPaint.setStyle(Paint.Style.STROKE);
		// trackPaint is switched to black fill further down for the arrow, so its colour, width
		// and stroke style are set again here on every frame.
		canvas.drawCircle(centerX, getHeight() / 2, outerRadius, trackPaint);
		
		textPaint.setTextSize(bigTextSize);
		//画小时文案("08")
		textPaint.setColor(hourColor);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Baseline shared by hours, separator and minutes: the middle of the view plus half the
		// text size, raised by offsetA; a 500 px tall view with 50 px text gives 250 + 25 - 20 =
		// 255.
		int hourTextOffsetY = (getHeight() / 2) + (bigTextSize / 2)- offsetA;
		float hourTextY=(getPaddingTop() + hourTextOffsetY - fm.bottom - fm.top) / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		float textWidth1 = textPaint.measureText(hourText);
		float hourTextBaseX=centerX - DrawUtils.dip2px(50);
		canvas.drawText(hourText, hourTextBaseX,hourTextOffsetY, textPaint);
		//小时-存储文本矩形坐标
		hourLeft=hourTextBaseX-(textWidth1/2);
		// The hit rectangle runs from one text size above the baseline down to the baseline,
		// centred on the draw x, since the text is centre-aligned.
		hourTop=hourTextOffsetY-bigTextSize;
		hourWidth=textWidth1;
		hourHeight=bigTextSize;
		
		//画分钟文案
		textPaint.setColor(minuteColor);
		float minuteTextY=(getPaddingTop() + hourTextOffsetY - fm.bottom - fm.top) / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		float minuteTextWidth = textPaint.measureText(minuteText);
		// Hours sit 50dp left of centre and minutes 50dp right, so the two are 100dp apart, the
		// distance animateSelection slides the arrow.
		float minuteTextBaseX=centerX + DrawUtils.dip2px(50);
		canvas.drawText(minuteText, minuteTextBaseX,hourTextOffsetY, textPaint);
		//分钟-存储文本矩形坐标
		minuteLeft=minuteTextBaseX-(minuteTextWidth/2);
		minuteTop=hourTextOffsetY-bigTextSize;
		minuteWidth=minuteTextWidth;
		minuteHeight=bigTextSize;
		
		//画分隔符
	    float separatorBaseY=((getPaddingTop() + hourTextOffsetY - fm.bottom - fm.top) / 2);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFFA1A1A1);
		textWidth1 = textPaint.measureText(separatorText);
		float separatorTextBaseX=centerX+5;
		canvas.drawText(separatorText, separatorTextBaseX,hourTextOffsetY, textPaint);
		
		//画"HOURS" or "MINUTES"
		float unitTextY=(getHeight()/2)-bigTextSize+20;
		textWidth1 = textPaint.measureText(separatorText);
		float unitTextBaseX=centerX;
		// The separator is measured at the large size first; only the unit label uses the small
		// size.
		textPaint.setTextSize(smallTextSize);
		canvas.drawText(unitText,unitTextBaseX,unitTextY, textPaint);
		
		//画"HOURS" or "MINUTES" 下方的箭头
		int arrowTopY=DrawUtils.dip2px(10)+hourTextOffsetY;
		Path path = new Path();
		// animatedValue runs from 0 to 100dp, moving the arrow from under the hour digits (3dp
		// right of their centre) to the same spot under the minutes.
		float startX=(DrawUtils.dip2px(3)+animatedValue+hourTextBaseX);
		path.moveTo(startX,arrowTopY);
		// An upward-pointing triangle: apex at arrowTopY, base 12dp lower and 10dp wide.
		path.lineTo(startX-DrawUtils.dip2px(5), DrawUtils.dip2px(12)+arrowTopY);
		path.lineTo(startX+DrawUtils.dip2px(5), arrowTopY + DrawUtils.dip2px(12));
		path.close();
		trackPaint.setColor(Color.BLACK);
		trackPaint.setStyle(Paint.Style.FILL);//实心
		canvas.drawPath(path,trackPaint);
    
		int initWidth=knobBitmap.getWidth();
		// polarCoordinate gives the point on the ring at the current angle; subtracting half the
		// bitmap size turns it into the top-left corner, which is what knobX and knobY hold.
		knobX=(float)polarCoordinate(angle,outerRadius,centerX,true)-(float)(initWidth/2);
		knobY=(float)polarCoordinate(angle,outerRadius,centerY,false)-(float)(knobBitmap.getHeight()/2);
		canvas.drawBitmap(knobBitmap,knobX,knobY,trackPaint);
		
		//画AM、PM
		if(clockMode==0){
			// The selected half of the day is drawn dark and the other grey.
			if(4==amPm){
				amColor=0xFF424649;
				pmColor=0xFFA1A1A1;
			}else{
				amColor=0xFFA1A1A1;
				pmColor=0xFF424649;
			}
			
			amPmPaint.setColor(amColor);
			canvas.drawText("am",DrawUtils.dip2px(24),getHeight()-DrawUtils.dip2px(30),amPmPaint);
			//记录AM文字坐标
			amLeft=0;
			// amTop and pmTop use fixed offsets from the bottom edge rather than the text metrics,
			// giving a touch box larger than the glyphs.
			amTop=getHeight()-(DrawUtils.dip2px(26)*2);
			// amLeft is 0, so the width adds the 24dp left margin to make the box reach the word.
			amWidth=amPmPaint.measureText("am")+DrawUtils.dip2px(24);
			amHeight=smallTextSize*2;
			
			amPmPaint.setColor(pmColor);
			canvas.drawText("pm",getWidth()-DrawUtils.dip2px(48), getHeight()-DrawUtils.dip2px(30),amPmPaint);
			//记录PM文字坐标
			pmLeft=getWidth()-amPmPaint.measureText("pm")/2-DrawUtils.dip2px(34);
			pmTop=getHeight()-(DrawUtils.dip2px(20)*2);
			pmWidth=amPmPaint.measureText("pm")/2+DrawUtils.dip2px(24);
			pmHeight=smallTextSize*2;
		}
	}

	/**
	 * 极坐标公式,求xy坐标
	 * 
	 * @param angle
	 *            角度
	 * @param length
	 *            长度
	 * @param m
	 *            坐标m点的原点坐标
	 * @param b
	 *            true代表m为圆心坐标x;false代表m是圆心坐标y
	 * @return
	 */
	private double polarCoordinate(float angle, float length, float m, boolean b) {
		// Angles are degrees clockwise from 12 o'clock in screen coordinates (y grows downward);
		// an angle below 0 or above 360 matches no branch and returns 0.
		double result=0;
		if(angle>=0&&angle<=90){
			// Example: angle 90, length 100, m 200 gives x = 200 + 100·sin 90° = 300 and y = 200 -
			// 100·cos 90° = 200, the right-hand point of the circle.
			result=(b)?m+length*Math.sin(angle/(180/Math.PI)):m-length*Math.cos(angle/(180/Math.PI));
		}else if(angle>270&&angle<=360){
			result=(b)?m-length*Math.cos((angle-270)/(180/Math.PI)):m-length*Math.sin((angle-270)/(180/Math.PI));
		}else if(angle>180&&angle<=270){
			result=(b)?m-length*Math.sin((angle-180)/(180/Math.PI)):m+length*Math.cos((angle-180)/(180/Math.PI));
		}else if(angle>90&&angle<=180){
			// At 180 this gives x = m and y = m + length, the bottom of the circle; each quadrant
			// uses the angle past its start so sin and cos stay within 0–90°.
			result=(b)?m+length*Math.cos((angle-90)/(180/Math.PI)):m+length*Math.sin((angle-90)/(180/Math.PI));
		}
		return result;
	}

	/**
	 * 求两点所产生的角度
	 * @param originX -圆心x坐标
	 * @param originY -圆心y坐标
	 * @param targetX -终点x坐标
	 * @param targetY -终点y坐标
	 * @return
	 */
	private double angleBetween(float originX, float originY, float targetX, float targetY) {
		double result=0;
		//算出是第几象限的
		float offsetFromX=targetX-originX;
		float offsetFromY=targetY-originY;
		// Ratio |dx|/|dy|; a zero dy makes it Infinity, and 1/Infinity is 0, so points straight
		// left or right still resolve (dx = 10, dy = 0 gives 90). If both offsets are 0 the ratio
		// is NaN and so is the result.
		double y2x=Math.abs(offsetFromX)/Math.abs(offsetFromY);
		if(offsetFromX>=0&&offsetFromY>=0){
			// The inverse of polarCoordinate: a point straight below the origin (dx 0, dy 10)
			// gives 90 + 90 = 180, so results run from 0 at the top clockwise to just under 360.
			result = 90 + Math.atan(1 / y2x) * (180 / Math.PI);
		}else if(offsetFromX>=0&&offsetFromY<=0){
			result = Math.atan(y2x) * (180 / Math.PI);
		}else if(offsetFromX<=0&&offsetFromY<=0){
			// Upper left: dx -10, dy 0 gives 270, and the result stays below 360 because dx = 0 is
			// taken by the earlier branch.
			result = 270 + Math.atan(1 / y2x) * (180 / Math.PI);
		}else if(offsetFromX<=0&&offsetFromY>=0){
			result = 180 + Math.atan(y2x) * (180 / Math.PI);
		}
		return result;
	}

	/**
	 * 触摸模块回调
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the base View consumes the event, none of the picker logic runs.
		if (super.onTouchEvent(event)) {
			return true;
		}

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();
        switch (action) {
        	//触摸到的区域HOUR or MINUTES
        	case MotionEvent.ACTION_DOWN:
        		// The knob's grab radius starts at 100 px for each new touch; it is widened to 300
        		// once a drag has begun, so a fast finger keeps control.
        		touchRadius=100;//还原或者初始化成100
        		// The rectangles are those stored by the last onDraw.
        		if(x>=hourLeft&&x<=(hourLeft+this.hourWidth)&&y>=hourTop&&y<=(hourTop+this.hourHeight)){
        			
        			//选中小时对应的颜色
        			if(mode!=3){
        				// Switching to hours turns the hour digits dark and the minutes grey, and
        				// animateSelection(true) slides the arrow back under the hours.
        				hourColor=0xFF424649;
        				minuteColor=0xFFA1A1A1;
        				
        				unitText="HOURS";
        				
        				mode=3;
        				
        				animateSelection(true);
        			}
        		}else if(x>=minuteLeft&&x<=(minuteLeft+minuteWidth)&&y>=minuteTop&&y<=(minuteTop+minuteHeight)){
        			
        			//选中分钟对应的颜色
        			if(mode!=2){
        				hourColor=0xFFA1A1A1;
        				minuteColor=0xFF424649;
        				
        				unitText="MINUTES";
        				
        				mode=2;//选中分钟
        				
        				animateSelection(true);
            		}
        			
        		}else if(x>=amLeft&&x<=(amLeft+amWidth)&&y>=amTop&&y<=(amTop+amHeight)){
        			if(amPm!=4){
        				amPm=4;
        				//切换位12小时制度
        				hourText= String.format("%02d",Integer.parseInt(hourText)%12);
        				// false leaves the arrow where it is while the knob and ring still
        				// animate.
        				animateSelection(false);
        				
        				//回调
        				if(listener!=null){
        					// amPm was just set to 4, so the first branch runs and the 0–11 hour
        					// from hourText is reported.
        					if(amPm==4){
        						int hour=Integer.parseInt(hourText);
        						hour=hour>12?hour-12:hour;
            					listener.onTimeChanged(hour, Integer.parseInt(minuteText));
            				}else{
            					int hour=Integer.parseInt(hourText);
            					hour=hour<12?hour+12:hour;
            					listener.onTimeChanged(hour, Integer.parseInt(minuteText));
            				}
        				}
        			}
        			
        		}else if(x>=pmLeft&&x<=(pmLeft+pmWidth)&&y>=pmTop&&y<=(pmTop+pmHeight)){
        			
        			if(amPm!=5){
        				amPm=5;
        				
        				//切换位12小时制度
        				hourText= String.format("%02d",Integer.parseInt(hourText)%12);
        				animateSelection(false);
        			}
        			//回调
        			if(listener!=null){
        					// This callback sits outside the amPm check, so it fires even when PM
        					// was already selected; a PM hour below 12 gets 12 added, and "12"
        					// stays 12.
        					if(amPm==4){
        						int hour=Integer.parseInt(hourText);
        						hour=hour>12?hour-12:hour;
            					listener.onTimeChanged(hour, Integer.parseInt(minuteText));
            				}else{
            					int hour=Integer.parseInt(hourText);
            					hour=hour<12?hour+12:hour;
            					listener.onTimeChanged(hour, Integer.parseInt(minuteText));
            				}
        			}
        			
        		}
        		break;
        	// knobX and knobY are the bitmap's top-left corner, so the distance is taken from that
        	// corner, minus half the bitmap width.
        	case MotionEvent.ACTION_MOVE:
        		//触摸坐标到Knob的距离
        		double touchKnobDistance=Math.sqrt(Math.pow(x-knobX, 2)+Math.pow(y-knobY, 2));
    			//还需要减掉Buttton半径
    			touchKnobDistance=touchKnobDistance-(knobBitmap.getWidth()/2);
        		if(touchKnobDistance<touchRadius){
            		
    				//放大点击范围
    				touchRadius=300;
					
					// The angle is taken around the ring centre, not the knob, so the same 0–360
					// scale as onDraw applies.
					double newAngle= angleBetween(centerX,getHeight()/2,x,y);
					double angleDelta=newAngle-lastAngle;

					int direction=-1;//旋转方向,-1,表示没有旋转(数据初始化),0表示往回(沿用)，1表示前进(切换)
					// Moves of 2 degrees or less keep lastAngle and give direction -1, so tiny
					// jitter never toggles AM/PM.
					if(Math.abs(angleDelta)>2){
						lastAngle=newAngle;
						// Wrap-around is read by size: 359 to 1 gives -358, counted as forward
						// (1); 1 to 359 gives 358, counted as back (0); other negative steps are
						// back and positive steps forward.
						direction=angleDelta<0&&angleDelta>-300?0:angleDelta>300?0:1;
						LogUtils2.log("MyLog", "角度的方向="+(angleDelta<0?"往回":"往前"));
					}else{
						direction=-1;
					}
					
					//角度范围(0~360)换算为时间
					if(clockMode==1&&mode==3){
						
						// angleBetween stays below 360, so this gives 0–23; 135 degrees maps to 24
						// × 0.375 = 9.
						int hour=(int) (24 * (newAngle / 360));
						if(listener != null){
							listener.onTimeChanged(hour, Integer.parseInt(minuteText));
						}
						hourText= String.format("%02d",hour);
					}else if(clockMode==0&&mode==3){
						int hour=(int) (12 * (newAngle / 360));
						// In 12-hour mode the top sector (0–30 degrees) reads as 12 rather than 0.
						hour=hour==0?12:hour;
						// Only on entering the top sector from another hour does a forward drag
						// flip AM/PM; a backward drag or a repeat reading while already there
						// leaves it.
						if(hour==12&&!hourText.equals("12")&&!hourText.equals("00")){
							LogUtils2.log("TimeSelected","切换AM、PM状态,mHour="+hourText);
							if(direction==0){
								//什么都不做
							}else if(direction==1){
								//切换
								amPm=amPm==4?5:4;
							}
						}
						// Now 0–11 for AM and 12–23 for PM; a forward drag from "11" AM into the
						// top gives PM, so hour 12 and the text "12".
						hour=amPm==4?hour%12:hour%12+12;
						
						// PM with hour 12 shows "12"; AM at the top shows "00".
						if(hour%12==0&&amPm==5){
							hourText=String.format("%02d",12);
							LogUtils2.log("TimeSelected","当前时间="+hourText+",当前模式 PM");
						}else{
							
							// Dragging back out of the top sector: "12" PM to hour 23 becomes 11
							// AM, and "00" AM to 11 becomes 11 PM, undoing the forward flip.
							if(amPm==5&&direction==0&&hourText.equals("12")&&hour==23){
								amPm=4;
							}else if(amPm==4&&direction==0&&hourText.equals("00")&&hour==11){
								amPm=5;
							}
							
							hourText=String.format("%02d",hour%12);
							LogUtils2.log("TimeSelected","当前时间="+hourText+",当前模式 AM");
						}
						
						if(listener != null){
							// Reports a 0–23 hour using amPm after any flips above.
							listener.onTimeChanged(amPm==4?hour%12:hour%12+12, Integer.parseInt(minuteText));
						}
						
					}else if(mode==2){
						// 0–59; 90 degrees gives 15.
						int minute=(int) (60 * (newAngle / 360));	
						
						if(listener != null){
							int hour=Integer.parseInt(hourText);
							if(amPm==4){
								listener.onTimeChanged(hour,minute);
							}else{
								// In PM a "12" counts as 0 before the 12 is added, so noon is
								// reported as 12, not 24.
								hour=hour==12?0:hour;
								listener.onTimeChanged(12+hour, minute);
							}
						}
						
						minuteText=String.format("%02d",minute);
					}
					
					//手指移动，要记录角度
					angle=(float) newAngle;
					invalidate();
        		}
    			break;
        }
		// Every event is consumed so the view keeps receiving the MOVE events of the gesture.
		return true;
	}
	/**根据当前时制，返回小时*/
	public int getHour(){
		int hour=0;
		if(clockMode==0){
			hour=Integer.parseInt(hourText);
			// Converts the stored 12-hour text to 0–23: a PM hour other than 12 gets 12 added,
			// "12" PM stays 12, and AM "00" stays 0.
			hour=(amPm==5)&&hour!=12?hour+12:hour;
		}else if(clockMode==1){
			hour=Integer.parseInt(hourText);
		}else{
			hour=Integer.parseInt(hourText);
			hour=amPm==5?hour+12:hour;
		}
		return hour;
	}
	
	
	public int getMinute(){
		// Throws NumberFormatException if minuteText does not hold digits; the view itself only
		// writes two-digit values.
		return Integer.parseInt(minuteText);
	}
	
	
	//动画
	private void animateSelection(boolean animated){
		// Equal to the 100dp gap between the hour and minute centres, so the arrow travels exactly
		// from one to the other.
		float animatedWidth=DrawUtils.dip2px(50)*2;	
		
		/*调整12点与0点的显示*/
		int hour= Integer.parseInt(hourText);
		// Keeps the 12-hour text consistent with amPm: "00" in PM becomes "12", and "12" in AM
		// becomes "00".
		if(clockMode==0){
			if(hour==0&&amPm==5){
				hour=hour+12;
			}else if(hour==12&&amPm==4){
				hour=0;
			}
		}
		hourText=String.format("%02d",hour);
		
		if(mode==2){
			//初始角度
			float initAngle=angle;
			//外环半径弹动幅度
			float pointerRadius=DrawUtils.dip2px(20);
			// Minute angle on the 60-minute dial: 15 minutes gives 90 degrees.
			float destAngle=Integer.parseInt(minuteText)/60f * 360;
			radiusOffset=0;
			// Animating 0 to the full width moves the arrow toward the minutes; the hour branch
			// runs the reverse.
			AnimationUtils2.startFloatAnimator(0, animatedWidth, 300, new ValueAnimator.AnimatorUpdateListener() {
        		
				@Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
					LogUtils2.log("MyLog", "偏移位置="+valueAnimator.getAnimatedFraction());
					
					// The knob and ring animate even when animated is false; only the arrow offset
					// is gated.
					if(animated){
						animatedValue= (Float) valueAnimator.getAnimatedValue();
					}
					
					// Linear step from the angle at the start toward the target, reaching it when
					// the fraction is 1.
					angle=initAngle+(destAngle-initAngle)*valueAnimator.getAnimatedFraction();
					
					// The offset is added to on each frame until halfway and then reduced, so the
					// ring swells outward and shrinks back; its size depends on how many frames
					// run.
					if(valueAnimator.getAnimatedFraction()>=0.5){
						radiusOffset=radiusOffset-pointerRadius*(1-valueAnimator.getAnimatedFraction());
					}else{
						radiusOffset=radiusOffset+pointerRadius*valueAnimator.getAnimatedFraction();
					}
					
					invalidate();
					
                }
			}, new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					// Reset at start, end and cancel so the ring always returns to its base radius
					// however many frames ran.
					radiusOffset=0;
					LogUtils2.log("MyLog", "偏移量="+radiusOffset);
					invalidate();
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					radiusOffset=0;
					LogUtils2.log("MyLog", "偏移量="+radiusOffset);
					invalidate();
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					radiusOffset=0;
					LogUtils2.log("MyLog", "偏移量="+radiusOffset);
					invalidate();
				}
			});
		}else{
    		
			//初始角度
			float initAngle=angle;
			//外环半径弹动幅度
			float pointerRadius=DrawUtils.dip2px(20);
			radiusOffset=0;
			float destAngle=Integer.parseInt(hourText)/24f*360;
			// Starting from the full width slides the arrow back under the hour digits.
			AnimationUtils2.startFloatAnimator(animatedWidth, 0, 300, new ValueAnimator.AnimatorUpdateListener() {
        		
				@Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
					LogUtils2.log("MyLog", "偏移位置="+(Float) valueAnimator.getAnimatedValue());
					
					if(animated){
						animatedValue= (Float) valueAnimator.getAnimatedValue();
					}
					// hourText is read again on every frame, so a change to it during the
					// animation moves the target.
					if(clockMode==0){
						// 12-hour dial: "03" gives 90 degrees, and both "12" and "00" point to the
						// top (360 or 0).
						angle=initAngle+(Integer.parseInt(hourText)/12f*360-initAngle)*valueAnimator.getAnimatedFraction();
					}else{
						angle=initAngle+(Integer.parseInt(hourText)/24f*360-initAngle)*valueAnimator.getAnimatedFraction();
					}
					
					if(valueAnimator.getAnimatedFraction()>=0.5){
						radiusOffset=radiusOffset-pointerRadius*(1-valueAnimator.getAnimatedFraction());
					}else{
						radiusOffset=radiusOffset+pointerRadius*valueAnimator.getAnimatedFraction();
					}
					invalidate();
                }
			}, new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					radiusOffset=0;
					LogUtils2.log("MyLog", "偏移量="+radiusOffset);
					invalidate();
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					radiusOffset=0;
					LogUtils2.log("MyLog", "偏移量="+radiusOffset);
					invalidate();
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					radiusOffset=0;
					LogUtils2.log("MyLog", "偏移量="+radiusOffset);
					invalidate();
				}
			});
		}
		
	}
	
	/**
	 *  
	 * <br>类描述:时间选择
	 * 
	 */
    public static interface TimeSelectListener {
    	/**
    	 * 
    	 * <br>自定义回调接口
    	 * 
    	 * @param hour 小时
    	 * @param minute 分钟
    	 */
        void onTimeChanged(int hour,int minute);
    }
}
