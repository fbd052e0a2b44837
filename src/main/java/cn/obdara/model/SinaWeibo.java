/*
 * Turns one Weibo status JSON object into its time, author screen name, text, pictures and any
 * retweeted status. Retweets are parsed recursively through the same constructor. A status
 * carrying a "deleted" key is only flagged and not parsed. Picture sizes are derived from each
 * thumbnail address, and getcTime formats the stored raw time text on each call. Parcel transfer
 * goes wholly through QuickSetParcelableUtil.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.util.BuildModelDebugUtil;
import cn.zytec.android.utils.QuickSetParcelableUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo extends BaseModel implements Parcelable {
    private String cTime;// 发布时间
    private String fromUname;
    private String content;
    private SinaWeibo transpondStatus;
    private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
    private boolean isDel;

    
    public SinaWeibo() {
	}
    
    public SinaWeibo(JSONObject jo) {
        // Only the presence of the key counts, not its value. A deleted status keeps null text
        // fields and an empty picture list.
        if(jo.has("deleted")){
            this.isDel=true;
        }
        if(!isDel){
            try {
                this.cTime = jo.getString("created_at");
                this.content = jo.getString("text");
                // The author arrives through getString and is parsed again into an object before
                // the screen name is read.
                JSONObject joAuthor = new JSONObject(jo.getString("user"));
                this.fromUname = joAuthor.getString("screen_name");
                // Pictures are optional. Each entry gives one thumbnail address from which the
                // middle and large addresses are derived.
                if(jo.has("pic_urls")){
                    JSONArray ja = jo.getJSONArray("pic_urls");
                    for(int i=0;i<ja.length();i++){
                        JSONObject joTemp = ja.getJSONObject(i);
                        AttachPic attachPic = new AttachPic();
                        String thumbPicUrl = joTemp.getString("thumbnail_pic");
                        attachPic.setThumbUrl(thumbPicUrl);
                        attachPic.setThumbMiddleUrl(genMiddlePicUrl(thumbPicUrl));
                        attachPic.setPicUrl(genLargePicUrl(thumbPicUrl));
                        this.attachPics.add(attachPic);
                    }
                }
                if(jo.has("retweeted_status")){
        			// Parsed with this same constructor, so the nested status may itself be marked
        			// deleted or hold its own retweet.
        			this.setTranspondStatus(new SinaWeibo(new JSONObject(jo.getString("retweeted_status"))));
        		}
			} catch (JSONException e) {
                BuildModelDebugUtil.Debug(getClass(), jo, e);
			}
        }
    }

    // thumbnail--> bmiddle
    private String genMiddlePicUrl(String thumbnailUrl) {
        // String.replace changes every occurrence, e.g. "/thumbnail/a.jpg" becomes
        // "/bmiddle/a.jpg"; an address without "thumbnail" comes back unchanged.
        return thumbnailUrl.replace("thumbnail", "bmiddle");
    }
    
    // thumbnail--> large
    private String genLargePicUrl(String thumbnailUrl) {
        // Same rule as the middle size, producing "/large/a.jpg" from "/thumbnail/a.jpg".
        return thumbnailUrl.replace("thumbnail", "large");
    }

    public ArrayList<AttachPic> getAttachPics() {
        return attachPics;
    }

    public void setAttachPics(ArrayList<AttachPic> attachPics) {
        this.attachPics = attachPics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }
    public static final Creator<SinaWeibo> CREATOR = new Creator<SinaWeibo>() {
        public SinaWeibo createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, SinaWeibo.class);
        }

        @Override
        public SinaWeibo[] newArray(int size) {
            return new SinaWeibo[size];
        }
    };

    public String getcTime() {
        // Returns formatted text rather than the stored value. Date.parse turns the raw string
        // into milliseconds, which DatetimeUtil then formats, so setcTime must receive text in a
        // form Date.parse accepts.
        return DatetimeUtil.convertDateTime(Date.parse(cTime));
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }

    public String getFromUname() {
        return fromUname;
    }

    public void setFromUname(String fromUname) {
        this.fromUname = fromUname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

	public SinaWeibo getTranspondStatus() {
		return transpondStatus;
	}

	public void setTranspondStatus(SinaWeibo transpondStatus) {
		this.transpondStatus = transpondStatus;
	}

    
    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }
    
    
}
