/*
 * Loads a theme's panel.xml and fills a ThemeStyle2 from it. parsePanel first tries the file as an
 * asset stream of the theme package, then as an XML resource found by identifier. It creates the
 * target through the overridable createPanel and hands the parser to parsePanelXml. parsePanelXml
 * walks the whole document, reads header attributes from the Panel tag and sends MainView to
 * parseMainView, which fills the ThemeStyle from getStyle(). Container methods read their own
 * tag's attributes first, then consume events up to their matching end tag, so the caller's loop
 * resumes after that element.
 */
package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.StringParseUtils;
import com.evrotia.darlingclock.Utils.AssetStreamUtils;
import com.evrotia.darlingclock.theme.style.TextViewStroke;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.AlarmAddStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.CardStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.ClockFaceStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.EmptyViewStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.LockerStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.OrnamentStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.SideMenuStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.StopwatchStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.ThemeColors;
import com.evrotia.darlingclock.theme.style.ThemeStyle.TintStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle.WeatherStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless: the class declares no fields, and every method works only on the parser and the style
 * objects passed in, so one instance can parse several themes in turn.
 */
public class PanelParser {

    /**
     * Factory hook called only after a parser has been obtained. A subclass may return a
     * ThemeStyle2 subtype, or return null to make parsePanel return null without parsing.
     */
    protected ThemeStyle2 createPanel(String themePackageName) {
        return new ThemeStyle2(themePackageName);
    }

    /**
     * Returns a filled ThemeStyle2, or null when neither the asset stream nor the resource lookup
     * yields a parser. The package name decides where panel.xml is read from.
     */
    public ThemeStyle2 parsePanel(Context context, String themePackageName) {
        ThemeStyle2 panelXml = null;
        String panelXmlFileName = "panel";
        if (null != panelXmlFileName) {
            // Callers name the built-in theme "Normal", but its files live in this app's own
            // package. The name is swapped before any lookup, and createPanel also receives the
            // swapped name.
            if (themePackageName.equals("Normal")) {
                themePackageName = "com.evrotia.goclockex";
            }
            // First source: panel.xml opened as an asset of the theme package through
            // AssetStreamUtils. A null stream sends control to the resource fallback below.
            InputStream istm = AssetStreamUtils.openAssetStream(context, themePackageName,
                    panelXmlFileName + ".xml");
            XmlPullParser xml = null;
            // The fallback needs a Context to reach Resources. With a null context this step is
            // skipped and xml stays null.
            if (istm == null && context != null) {
                // getIdentifier returns 0 when the package has no resource named "panel" of type
                // "assets". getXml(0) then throws NotFoundException, which is logged here and
                // leaves xml null.
                int id = context.getResources().
                        getIdentifier(panelXmlFileName, "assets", themePackageName);
                try {
                    xml = context.getResources().getXml(id);
                } catch (Resources.NotFoundException e) {
                    LogUtils2.error("PanelParser", "autoParsePanelXml NotFoundException", e);
                }
            }
            // Reached whenever no resource parser was obtained, including the usual case where the
            // asset stream opened successfully.
            if (xml == null) {
                xml = AssetStreamUtils.parseXml(istm);
            }
            // The target object is created only once a parser exists, so a theme without panel.xml
            // yields null rather than an empty style.
            if (xml != null) {
                panelXml = createPanel(themePackageName);
                // A subclass that returns null from createPanel stops the method here, before any
                // parsing.
                if (null == panelXml) {
                    return panelXml;
                }
                // parsePanelXml catches and logs its own failures, so a malformed file still
                // returns the partly filled object.
                parsePanelXml(xml, panelXml);
            }
            // The stream is closed only after parsing, because the pull parser reads from it while
            // parsePanelXml calls next().
            if (null != istm) {
                try {
                    istm.close();
                } catch (IOException e) {
                }
            }
        }
        return panelXml;
    }

    /**
     * Walks every event from the parser's current position to END_DOCUMENT. Only Panel and
     * MainView start tags are acted on. Any other element is passed over event by event, so its
     * children are still visited, and a MainView nested at any depth is handled too.
     */
    public void parsePanelXml(XmlPullParser xml, ThemeStyle2 theme) {
        if (xml == null) {
            return;
        }
        // The instanceof test passes for any non-null theme, so this check and the next one
        // together reject only a null target.
        ThemeStyle2 panel = theme instanceof ThemeStyle2 ? (ThemeStyle2) theme : null;
        if (panel == null) {
            return;
        }
        try {
            // Starts from the current event instead of calling next first, so a parser still at
            // START_DOCUMENT works.
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if (name.equals("Panel")) {
                        // Version is required. Float.valueOf throws on a missing (null) or
                        // non-numeric value, and the generic catch below then ends the whole
                        // parse, so MainView is never read. VersionCode and PicBg go through the
                        // StringParseUtils helpers instead.
                        panel.version = Float.valueOf(xml.getAttributeValue(null, "Version"));
                        panel.versionCode = StringParseUtils.parseIntOrZero(
                            xml.getAttributeValue(null, "VersionCode"));
                        panel.picBg = StringParseUtils.emptyToNull(
                            xml.getAttributeValue(null, "PicBg"));
                    } else if (name.equals("MainView")) {
                        // parseMainView consumes events up to the matching MainView end tag. The
                        // next() below then moves past that end tag, and scanning continues with
                        // whatever follows.
                        parseMainView(xml, panel.getStyle());
                    }
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            // Any failure stops the walk, including an exception thrown from inside a sub-parser.
            // Fields set before the failure keep their values, and the caller still receives the
            // object.
            LogUtils2.error("PanelParser", "", e);
        } catch (IOException e) {
            LogUtils2.error("PanelParser", "", e);
        } catch (Exception e) {
            LogUtils2.error("PanelParser", "", e);
        }
    }

    /**
     * Fills the caller's TextViewStroke in place from the current start tag. The object must
     * already exist, because none is created here.
     */
    private void parseTextViewStroke(XmlPullParser xml, TextViewStroke textViewStroke) {
        textViewStroke.drawStroke = StringParseUtils.isTrueString(xml.getAttributeValue(null, "DrawStroke"));
        textViewStroke.colorStroke = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorStroke"));
        textViewStroke.strokeWidth = StringParseUtils.parseFloatOrZero(xml.getAttributeValue(null, "StrokeWidth"));
    }


    /**
     * Copies the MainView tag's own attributes into the ThemeStyle. This must run before the
     * parser advances, because attribute values are only available while it sits on that
     * START_TAG.
     */
    private void parseMainViewAttrs(XmlPullParser xml, ThemeStyle mainView) {
        mainView.picBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicBg"));
        mainView.useColorClock = StringParseUtils.isTrueString(xml.getAttributeValue(null, "UseColorClock"));
        mainView.picAdd = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAdd"));
        mainView.picAlarmOff = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAlarmOff"));
        mainView.picAlarmOn = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAlarmOn"));
        mainView.picBell = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicBell"));
        mainView.picSidebar = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSidebar"));
        mainView.colorAlarmTipText = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorAlarmTipText"));
        mainView.colorItemInnerText = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorItemInnerText"));
        mainView.colorItemOutText = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorItemOutText"));
        mainView.colorTitleSelect = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorTitleSelect"));
        mainView.colorTitleUnselect = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorTitleUnselect"));
        mainView.colorMask = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorMask"));
        mainView.colorRipple = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorRipple"));
        mainView.colorTipItem = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorTipItem"));
        mainView.picAddCalendarIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAddCalendarIcon"));
        mainView.picTipBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicTipBg"));
        mainView.picTipIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicTipIcon"));
        mainView.picTopMask = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicTopMask"));
        mainView.picAddAlarm = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAddAlarm"));
        mainView.picAddScan = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAddScan"));
        mainView.colorAddAlarm = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorAddAlarm"));
        mainView.colorAddScan = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorAddScan"));
        mainView.colorAddStopwatch = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorAddStopwatch"));
        mainView.colorAddTimer = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorAddTimer"));
    }

    /**
     * Fills a clock face from the CommonView element. Its own attributes are read first, then its
     * children up to the end tag that carries the name of the starting element.
     */
    private void parseClockView(XmlPullParser xml, ClockFaceStyle clockFaceStyle)
            throws XmlPullParserException, IOException {
        parseClockAttrs(xml, clockFaceStyle);
        // The container's name is captured before advancing, so the loop stops at its own end tag
        // rather than running to the end of the document.
        String endTag = xml.getName();
        for (int eventType = xml.next();
             XmlPullParser.END_DOCUMENT != eventType; eventType = xml.next()) {
            // getName is null for text and other non-tag events, but it is only dereferenced
            // inside the START_TAG and END_TAG branches.
            String name = xml.getName();
            if (XmlPullParser.END_TAG == eventType) {
                if (name.equals(endTag)) {
                    break;
                }
            } else if (XmlPullParser.START_TAG == eventType) {
                // Each Gear creates a new entry and appends it to gears in document order, so
                // several gears can coexist. The other children assign a single field, so a
                // repeated Hour1 or Week tag replaces the earlier one.
                if (name.equals("Gear")) {
                    clockFaceStyle.gears.add(parseGear(xml));
                } else if (name.equals("Hour1")) {
                    clockFaceStyle.hour1 = parseHand(xml);
                } else if (name.equals("Hour2")) {
                    clockFaceStyle.hour2 = parseHand(xml);
                } else if (name.equals("Colon")) {
                    clockFaceStyle.colon = parseHand(xml);
                } else if (name.equals("Minute1")) {
                    clockFaceStyle.minute1 = parseHand(xml);
                } else if (name.equals("Minute2")) {
                    clockFaceStyle.minute2 = parseHand(xml);
                } else if (name.equals("Week")) {
                    clockFaceStyle.week = parseHand(xml);
                } else if (name.equals("Ampm")) {
                    clockFaceStyle.ampm = parseHand(xml);
                }
            }
        }
    }

    /**
     * Reads only attributes of the current start tag and does not move the parser, which
     * parseClockView relies on before it starts calling next().
     */
    private void parseClockAttrs(XmlPullParser xml, ClockFaceStyle clockFaceStyle) throws
            XmlPullParserException, IOException {
        clockFaceStyle.picBg = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicBg"));
        clockFaceStyle.picCover = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicCover"));
        clockFaceStyle.picHour = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicHour"));
        clockFaceStyle.picMinute = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicMinute"));
        clockFaceStyle.picSecond = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicSecond"));
        clockFaceStyle.picSecondCircle = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicSecondCircle"));
        clockFaceStyle.drawAll = StringParseUtils.isTrueString(
                xml.getAttributeValue(null, "DrawAll"));
        clockFaceStyle.picPoint = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicPoint"));
        clockFaceStyle.hourX = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "HourX"));
        clockFaceStyle.hourY = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "HourY"));
        clockFaceStyle.minuteX = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "MinuteX"));
        clockFaceStyle.minuteY = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "MinuteY"));
        clockFaceStyle.secondX = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "SecondX"));
        clockFaceStyle.secondY = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "SecondY"));


        // Ten digit images, PicNum0 through PicNum9, are each read from a separate attribute, so
        // an absent digit affects only its own field.
        clockFaceStyle.picNum0 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum0"));
        clockFaceStyle.picNum1 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum1"));
        clockFaceStyle.picNum2 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum2"));
        clockFaceStyle.picNum3 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum3"));
        clockFaceStyle.picNum4 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum4"));
        clockFaceStyle.picNum5 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum5"));
        clockFaceStyle.picNum6 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum6"));
        clockFaceStyle.picNum7 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum7"));
        clockFaceStyle.picNum8 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum8"));
        clockFaceStyle.picNum9 = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicNum9"));
        // The AM/PM, colon and weekday pictures follow the same one-attribute-per-field pattern as
        // the digits.
        clockFaceStyle.picAm = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicAm"));
        clockFaceStyle.picPm = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicPm"));

        clockFaceStyle.picColon = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicColon"));

                clockFaceStyle.picMonday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicMonday"));
                clockFaceStyle.picTuesday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicTuesday"));
                clockFaceStyle.picWednesday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicWednesday"));
                clockFaceStyle.picThursday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicThursday"));
                clockFaceStyle.picFriday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicFriday"));
                clockFaceStyle.picSaturday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicSaturday"));
                clockFaceStyle.picSunday = StringParseUtils.emptyToNull(
                        xml.getAttributeValue(null, "PicSunday"));
    }

    /**
     * Builds a fresh TintStyle on each call, so the caller's assignment replaces any earlier
     * value. The attribute names color and scale are lowercase, while PositionX and PositionY are
     * capitalised. XML attribute names are case-sensitive, so theme files must use exactly these
     * spellings.
     */
    private TintStyle parseHand(XmlPullParser xml) {
        TintStyle tintStyle = new TintStyle();
        tintStyle.positionX = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "PositionX"));
        tintStyle.positionY = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "PositionY"));
        tintStyle.color = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "color"));
        tintStyle.scale = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "scale"));
        return tintStyle;
    }

    /**
     * Returns a new OrnamentStyle for one Gear tag, and the caller appends it, so each call adds
     * exactly one gear. AnimType is read as an integer and Speed as a float.
     */
    private OrnamentStyle parseGear(XmlPullParser xml) {
        OrnamentStyle gearStyle = new OrnamentStyle();
        gearStyle.positionX = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "PositionX"));
        gearStyle.positionY = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "PositionY"));
        gearStyle.speed = StringParseUtils.parseFloatOrZero(
            xml.getAttributeValue(null, "Speed"));
        gearStyle.picGear = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicGear"));
        gearStyle.animType = StringParseUtils.parseIntOrZero(
            xml.getAttributeValue(null, "AnimType"));
        return gearStyle;
    }

    private void parseEmptyView(XmlPullParser xml, EmptyViewStyle emptyViewStyle) {
        return;
    }

    /**
     * Fills calendar colours and images. Resources come from the application singleton rather than
     * from a passed Context, so DarlingAlarmApp.getInstance() must already be set when a
     * CalendarView tag is parsed.
     */
    private void parseCalendarAttrs(XmlPullParser xml, ThemeColors theme) {
        String todayBg = xml.getAttributeValue(null, "PicTodayBg");
        Context mContext = DarlingAlarmApp.getInstance().getApplicationContext();
        Resources resource = mContext.getResources();
        theme.picTodayBg = StringParseUtils.emptyToNull(todayBg);
        theme.picArrow = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicArrow"));
        // Unlike most colours in this class, each calendar colour passes an app resource colour as
        // the fallback argument. Date, today and day fall back to white, the highlight to
        // accent_color, and unselected days to calendar_not_current.
        theme.colorDate = StringParseUtils.parseColorOrDefault(
            xml.getAttributeValue(null, "ColorDate"), resource.getColor(R.color.white));
        theme.colorToday = StringParseUtils.parseColorOrDefault(
            xml.getAttributeValue(null, "ColorToday"),
            resource.getColor(R.color.white));
        theme.colorDay = StringParseUtils.parseColorOrDefault(
            xml.getAttributeValue(null, "ColorDay"),
            resource.getColor(R.color.white));
        theme.colorDayHighlight = StringParseUtils.parseColorOrDefault(
            xml.getAttributeValue(null, "ColorDayHighlight"),
            resource.getColor(R.color.accent_color));
        theme.colorDayUnselected = StringParseUtils.parseColorOrDefault(
            xml.getAttributeValue(null, "ColorDayUnselected"),
            resource.getColor(R.color.calendar_not_current));
        // This attribute name ends in capital BG, unlike the Bg suffix used elsewhere. Because
        // names are case-sensitive, a file that writes PicDayBg would not set this field.
        theme.picDayBg = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicDayBG"));
    }

    /**
     * Used for the TimerView element: its attributes fill mainView.timerView, a StopwatchStyle,
     * with button pictures and the circle and lap colours.
     */
    private void parseStopwatchAttrs(XmlPullParser xml, StopwatchStyle stopwatchStyle) {
        stopwatchStyle.picPause = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicPause"));
        stopwatchStyle.picStart = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicStart"));
        stopwatchStyle.picLap = StringParseUtils.emptyToNull(
                xml.getAttributeValue(null, "PicLap"));
        stopwatchStyle.picReset = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicReset"));
        stopwatchStyle.picDelete = StringParseUtils.emptyToNull(
            xml.getAttributeValue(null, "PicDelete"));
        stopwatchStyle.colorCircleBg = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorCircleBg"));
        stopwatchStyle.colorCircleFg = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorCircleFg"));
        stopwatchStyle.colorCircleDot = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorCircleDot"));
        stopwatchStyle.colorCircleTextNum = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorCircleTextNum"));
        stopwatchStyle.colorCircleTextNotation = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorCircleTextNotation"));
        stopwatchStyle.colorLapOrder = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorLapOrder"));
        stopwatchStyle.colorLapRecord = StringParseUtils.parseColorOrZero(
            xml.getAttributeValue(null, "ColorLapRecord"));
    }

    /**
     * Used for the ColorClockView element, whose attributes fill mainView.colorClockView as an
     * AlarmAddStyle. Any children are not read here; the parseMainView loop steps over them.
     */
    private void parseAlarmAddAttrs(XmlPullParser xml, AlarmAddStyle alarmAddStyle) {
        alarmAddStyle.alarmAddTitleColor = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "AlarmAddTitleColor"));
        alarmAddStyle.alarmAddToolBarBackColor = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "AlarmAddToolBarBackColor"));
        alarmAddStyle.alarmAddToolBarBackPic = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "AlarmAddToolBarBackPic"));
        alarmAddStyle.themePreviewImages = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "ThemePreviewImages"));
        alarmAddStyle.alarmAddSingelTitleColor = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "AlarmAddSingelTitleColor"));
    }

    /**
     * Reads the WeatherView tag's own attributes: colours for the text parts and one picture name
     * per weather condition. Attribute names are matched exactly as written.
     */
    private void parseWeatherAttrs(XmlPullParser xml, WeatherStyle weatherStyle) {
        weatherStyle.picUpdate = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicUpdate"));
        weatherStyle.colorCity = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorCity"));
        weatherStyle.colorWeather = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorWeather"));
        weatherStyle.colorTemper = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorTemper"));
        weatherStyle.colorDay = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorDay"));
        weatherStyle.colorMin = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorMin"));
        weatherStyle.colorMax = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorMax"));
        weatherStyle.weatherUnkonwn = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherUnkonwn"));
        weatherStyle.weatherClear = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherClear"));
        weatherStyle.weatherMostcloudy = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherMostcloudy"));
        weatherStyle.weatherCloudy = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherCloudy"));
        weatherStyle.weatherSnow = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherSnow"));
        weatherStyle.weatherFog = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherFog"));
        weatherStyle.weatherRain =StringParseUtils. emptyToNull(xml.getAttributeValue(null, "WeatherRain"));
        weatherStyle.weatherThunderstrom = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "WeatherThunderstrom"));
    }

    /**
     * Follows the same container pattern as parseClockView: attributes first, then child events
     * until the WeatherView end tag. Only TextViewStroke children are acted on, and each updates
     * the same stroke object in place, so a later one overwrites an earlier one's values.
     */
    private void parseWeatherView(XmlPullParser xml, WeatherStyle weatherView)
            throws XmlPullParserException, IOException {
        parseWeatherAttrs(xml, weatherView);
        String endTag = xml.getName();
        for (int eventType = xml.next();
                XmlPullParser.END_DOCUMENT != eventType; eventType = xml.next()) {
            String name = xml.getName();
            if (XmlPullParser.END_TAG == eventType) {
                if (name.equals(endTag)) {
                    break;
                }
            } else if (XmlPullParser.START_TAG == eventType) {
                if (name.equals("TextViewStroke")) {
                    parseTextViewStroke(xml, weatherView.textViewStroke);
                }
            }
        }
    }

    /**
     * Called by parsePanelXml on a MainView start tag. It reads that tag's attributes, then sends
     * each child start tag, by name, to a sub-parser that fills the matching style object already
     * held by mainView. Unknown tags are skipped.
     */
    private void parseMainView(XmlPullParser xml, ThemeStyle mainView)
        throws XmlPullParserException, IOException {
        parseMainViewAttrs(xml, mainView);
        String endTag = xml.getName();
        for (int eventType = xml.next();
             XmlPullParser.END_DOCUMENT != eventType; eventType = xml.next()) {
            String name = xml.getName();
            if (XmlPullParser.END_TAG == eventType) {
                if (name.equals(endTag)) {
                    break;
                }
            } else if (XmlPullParser.START_TAG == eventType) {
                // Attribute-only sub-parsers leave the parser on the child's start tag, and this
                // loop then steps through that child's own events. WeatherView and CommonView
                // return positioned on their own end tag. In both cases, the first end tag named
                // MainView ends this loop.
                if (name.equals("PicClockView")) {
                    parseEmptyView(xml, mainView.picClockView);
                } else if (name.equals("ColorClockView")) {
                    parseAlarmAddAttrs(xml, mainView.colorClockView);
                } else if (name.equals("Alarm")) {
                    parseCardAttrs(xml, mainView.alarmView);
                } else if (name.equals("WeatherView")) {
                    parseWeatherView(xml, mainView.weatherView);
                } else if (name.equals("TimerView")) {
                    parseStopwatchAttrs(xml, mainView.timerView);
                } else if (name.equals("CommonView")) {
                    parseClockView(xml, mainView.commonView);
                } else if (name.equals("SideMenuView")) {
                    parseSideMenuAttrs(xml, mainView.sideMenuView);
                } else if (name.equals("CalendarView")) {
                    parseCalendarAttrs(xml, mainView.calendarView);
                } else if (name.equals("LockerView")) {
                    parseLockerAttrs(xml, mainView.lockerView);
                }
            }
        }
    }

    /**
     * Reads the Alarm tag's attributes into the card style. Each card kind uses the same triple of
     * a colour, a background picture and an icon picture, so adding a kind means adding all three
     * lines with matching field names.
     */
    private void parseCardAttrs(XmlPullParser xml, CardStyle card)
        throws XmlPullParserException, IOException {
        // This is an alias of the caller's object, so every assignment below changes
        // mainView.alarmView directly.
        ThemeStyle.CardStyle cardView= card;
        cardView.colorAnniversary = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorAnniversary"));
        cardView.picAnniversaryBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAnniversaryBg"));
        cardView.picAnniversaryIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAnniversaryIcon"));
        cardView.colorBirthday = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorBirthday"));
        cardView.picBirthdayBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicBirthdayBg"));
        cardView.picBirthdayIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicBirthdayIcon"));
        cardView.colorCalendar = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorCalendar"));
        cardView.picCalendarBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCalendarBg"));
        cardView.picCalendarIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCalendarIcon"));
        cardView.colorCreditcard = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorCreditcard"));
        cardView.picCreditcardBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCreditcardBg"));
        cardView.picCreditcardIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCreditcardIcon"));
        cardView.colorCustom = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorCustom"));
        cardView.picCustomBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCustomBg"));
        cardView.picCustomIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCustomIcon"));
        cardView.colorDrink = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorDrink"));
        cardView.picDrinkBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicDrinkBg"));
        cardView.picDrinkIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicDrinkIcon"));
        cardView.colorEat = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorEat"));
        cardView.picEatBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicEatBg"));
        cardView.picEatIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicEatIcon"));
        cardView.colorEye = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorEye"));
        cardView.picEyeBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicEyeBg"));
        cardView.picEyeIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicEyeIcon"));
        cardView.colorGreetings = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorGreetings"));
        cardView.picGreetingsBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicGreetingsBg"));
        cardView.picGreetingsIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicGreetingsIcon"));
        cardView.colorHoliday = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorHoliday"));
        cardView.picHolidayBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicHolidayBg"));
        cardView.picHolidayIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicHolidayIcon"));
        cardView.colorPushmessage = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorPushmessage"));
        cardView.picPushmessageBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicPushmessageBg"));
        cardView.picPushmessageIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicPushmessageIcon"));
        cardView.colorRun = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorRun"));
        cardView.picRunBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicRunBg"));
        cardView.picRunIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicRunIcon"));
        cardView.colorSedentary = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorSedentary"));
        cardView.picSedentaryBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSedentaryBg"));
        cardView.picSedentaryIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSedentaryIcon"));
        cardView.colorSleep = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorSleep"));
        cardView.picSleepBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSleepBg"));
        cardView.picSleepIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSleepIcon"));
        cardView.colorTimer = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorTimer"));
        cardView.picTimerBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicTimerBg"));
        cardView.picTimerIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicTimerIcon"));
        cardView.colorWakeup = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorWakeup"));
        cardView.picWakeupBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicWakeupBg"));
        cardView.picWakeupIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicWakeupIcon"));
        cardView.colorMedicien = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorMedicien"));
        cardView.picMedicienBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicMedicienBg"));
        cardView.picMedicienIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicMedicienIcon"));
        cardView.colorSwitch = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorSwitch"));
        cardView.picSwitchBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSwitchBg"));
        cardView.picSwitchIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicSwitchIcon"));
        cardView.colorApp = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorApp"));
        cardView.picAppBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAppBg"));
        cardView.picAppIcon = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicAppIcon"));
        // IconAlpha is read as a float rather than a colour. These last three attributes belong to
        // the card style as a whole, not to any single kind.
        cardView.iconAlpha = StringParseUtils.parseFloatOrZero(xml.getAttributeValue(null, "IconAlpha"));
        cardView.picMask = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicMask"));
        cardView.colorRipple = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "ColorRipple"));
    }

    /**
     * Reads the SideMenuView tag: one text colour plus one picture name per menu entry, written
     * into the caller's SideMenuStyle through a local alias.
     */
    private void parseSideMenuAttrs(XmlPullParser xml, SideMenuStyle sideMenuStyle) {
        SideMenuStyle sideMenuView = sideMenuStyle;
        sideMenuView.sideMenuBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuBg"));
        sideMenuView.sideMenuTextColor = StringParseUtils.parseColorOrZero(xml.getAttributeValue(null, "SideMenuTextColor"));
        sideMenuView.sideMenuTimer = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuTimer"));
        sideMenuView.sideMenuStopwatch = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuStopwatch"));
        sideMenuView.sideMenuTheme = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuTheme"));
        sideMenuView.sideMenuBed = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuBed"));
        sideMenuView.sideMenuWidget = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuWidget"));
        sideMenuView.sideMenuSetting = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "SideMenuSetting"));
    }

    /**
     * Reads the LockerView tag. The four colours pass Color.WHITE as the fallback argument, while
     * the pictures go through emptyToNull as elsewhere.
     */
    private void parseLockerAttrs(XmlPullParser xml, LockerStyle lockerStyle) {
        lockerStyle.lockerLogoColor = StringParseUtils.parseColorOrDefault(xml.getAttributeValue(null, "LockerLogoColor"), Color.WHITE);
        lockerStyle.lockerInfoColor = StringParseUtils.parseColorOrDefault(xml.getAttributeValue(null, "LockerInfoColor"), Color.WHITE);
        lockerStyle.cleanAdColor = StringParseUtils.parseColorOrDefault(xml.getAttributeValue(null, "CleanAdColor"), Color.WHITE);
        lockerStyle.unLockColor = StringParseUtils.parseColorOrDefault(xml.getAttributeValue(null, "UnLockColor"), Color.WHITE);
        lockerStyle.picLockerBell = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerBell"));
        lockerStyle.picLockerClean = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerClean"));
        lockerStyle.picLockerCleanL = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerCleanL"));
        lockerStyle.picLockerSlider = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerSlider"));
        lockerStyle.picCleanAdBg = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicCleanAdBg"));
        lockerStyle.picLockerSettings = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerSettings"));
        lockerStyle.picLockerBedside = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerBedside"));
        lockerStyle.picLockerBubble = StringParseUtils.emptyToNull(xml.getAttributeValue(null, "PicLockerBubble"));
        lockerStyle.picLockerMessage =StringParseUtils. emptyToNull(xml.getAttributeValue(null, "PicLockerMessage"));
    }
}
