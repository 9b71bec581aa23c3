/*
 * Builds request URLs for the server API by filling String.format templates, and builds the device
 * info JSON that the token request carries. Every template is concatenated onto root once, when
 * the class loads. Each builder fills the %s slots in placeholder order, which is not always the
 * order of its own parameters. GetDeviceInfo reads GlobalVar, so those fields must be set before a
 * token URL is made, and ConvertNumber abbreviates counts for display.
 */
package com.cyrarex.utils;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class GetJson {

	private static String mOsName = "A";
	private static String mOsModel = Build.MODEL;
	
	/**
	 * Read once at class initialization; setting the cyrarex.api.root property after GetJson has
	 * loaded changes neither root nor any template built from it.
	 */
	static String root = System.getProperty("cyrarex.api.root", "https://graph.music-service.example/v1");
	static String GetHomeURL = root + "/commons/home?access_token=%s";
	static String GetTop20Video = root + "/videos/top20?access_token=%s&type=%s";
	static String GetTop20Song = root + "/songs/top20?access_token=%s&type=%s";
	static String GetTop20Playlist = root + "/playlists/top20?access_token=%s&type=%s";
	static String GetViewedCounter = root + "/videos/viewed?access_token=%s&videoids=%s";
	static String GetVideoDetail = root + "/videos/%s?access_token=%s";
	static String GetLyric = root + "/songs/lyric/%s?access_token=%s";
	static String PostLogin = root + "/users/login?username=%s&password=%s&access_token=%s";
	static String GetSuggestSearch = root + "/searchs/suggest?keyword=%s&access_token=%s";
	/**
	 * The first slot is a path segment taken from the type argument; keyword, index and size go
	 * into the query as given, with no URL encoding here.
	 */
	static String GetSearch = root + "/searchs/%s?keyword=%s&pageindex=%s&pagesize=%s&access_token=%s";
	static String GetListGenre = root + "/genres/module?access_token=%s&type=%s";
	static String GetVideoByGenre = root + "/videos/genre/%s?access_token=%s&pageindex=%s&pagesize=%s";
	static String GetPlaylistByGenre = root + "/playlists/genre/%s?access_token=%s&pageindex=%s&pagesize=%s";
	static String GetPlaylistByTopic = root + "/playlists/topic/%s?access_token=%s";
	static String GetListTopic = root + "/commons/list-topic?access_token=%s&pageindex=%s&pagesize=%s&etype=tini";
	static String GetSongDetail = root + "/songs/%s?access_token=%s";
	static String GetPlaylistDetail = root + "/playlists/%s?access_token=%s";
	static String GetTopicDetail = root + "/commons/topic/%s?access_token=%s&etype=tini";
	static String GetMyPlaylist = root + "/playlists/user?access_token=%s&pageindex=%s&pagesize=%s&etype=tini";
	static String LikeSong = root + "/songs/like/%s?access_token=%s";
	static String LikeVideo = root + "/videos/like/%s?access_token=%s";
	static String HitVideoView = root + "/videos/hit-viewed?videoids=%s&access_token=%s";
    static String HitPlaylistView = root + "/playlists/hit-viewed?listids=%s&access_token=%s";
    static String HitSongView = root + "/songs/hit-viewed?songids=%s&access_token=%s";
	static String VideoRelated = root + "/videos/related/%s?access_token=%s";
	
	public GetJson() {
		
	}

	public static String GetDeviceInfo(){
		// Values are joined verbatim between quotes with no escaping; Device_ID passes through
		// Helper.md5 first, and a null field becomes the text null through string concatenation.
		String de = "{\"DeviceID\":\"" + Helper.md5(GlobalVar.Device_ID) + 
					"\",\"OsName\":\"" + GlobalVar.osName + 
					"\",\"OsVersion\":\"" + GlobalVar.mOsVersion + 
					"\",\"AppName\":\"" + GlobalVar.appName +
					"\",\"AppVersion\":\"" + GlobalVar.appVersion +
					"\",\"UserName\":\"" + GlobalVar.Username +
					"\",\"Provider\":\"" + GlobalVar.provider+ "\""+"}";
		return de;
		
	}

	public static String GetAccessToken(AccessToken token,String time,String deviceInfo)
	{
		// Logs the full token URL through LogUtils.e, which writes only when LogUtils.mIsWriteLog
		// is true; the format is computed a second time for the return value.
		LogUtils.e("URL get access token -> " + String.format(root + "/commons/token?deviceinfo=%s&timestamp=%s&md5=%s", URLEncoder.encode(deviceInfo), time, token.GetToken()));
		// Only deviceInfo is URL-encoded, using the one-argument URLEncoder.encode with the
		// platform default charset; time and the md5 from token.GetToken() go in as given.
		return String.format(root + "/commons/token?deviceinfo=%s&timestamp=%s&md5=%s", URLEncoder.encode(deviceInfo),time,token.GetToken());
	}

	public static String GetStringHomeNew(String accessToken)
	{
		return String.format(GetHomeURL, accessToken );
	}

	public static String GetStringBXHVideoNew(String accessToken, String type)
	{
		return String.format(GetTop20Video, accessToken,type);
	}
	
	public static String GetStringBXHSong(String accessToken,String type)
	{
		return String.format(GetTop20Song, accessToken,type);
	}
	
	public static String GetStringBXHPlaylistNew(String accessToken,String type)
	{
		return String.format(GetTop20Playlist, accessToken,type);
	}
	
	public static String GetStringViewedCounterNew(String accessToken,String id)
	{
		return String.format(GetViewedCounter, accessToken,id);
	}
	
	public static String GetStringVideoDetailNew(String accessToken,String id)
	{
		// Swaps the order, because the template wants the id before the token while the method
		// takes the token first.
		return String.format(GetVideoDetail, id, accessToken);
	}
	
	public static String GetStringLoginNew(String accessToken,String username,String password)
	{
		// Username and password are URL-encoded; the access token is not.
		return String.format(PostLogin, URLEncoder.encode(username), URLEncoder.encode(password), accessToken);
	}
	
	public static String GetStringSuggestSearchNew(String accessToken,String keyword){
		String ret;
		try {
			// The keyword is Base64-encoded by Helper.Base64String rather than URL-encoded.
			ret = String.format(GetSuggestSearch,Helper.Base64String(keyword), accessToken);
		} catch (UnsupportedEncodingException e) {
			// On UnsupportedEncodingException the method returns the exception message instead of
			// a URL, so callers get no usable address in that case.
			ret = e.getMessage();
		}
		
		return ret;
	}
	public static String GetSearchNew(String type,String accessToken,String keyword,String index,String size)
	{
		// The parameters arrive as type, accessToken, keyword, index, size, but the template takes
		// type, keyword, index, size and then accessToken.
		return String.format(GetSearch,type, keyword,index,size, accessToken);
	}
	
	public static String GetStringListGenreNew(String accessToken, String type)
	{
		return String.format(GetListGenre,accessToken, type );
	}

    public static String GetStringSongDetail(String id, String accessToken)
    {
        return String.format(GetSongDetail, id, accessToken);
    }
    
    public static String GetStringPlaylistDetail(String id, String accessToken)
    {
        return String.format(GetPlaylistDetail, id, accessToken);
    }
    
    public static String GetStringTopicDetail(String id, String accessToken)
    {
        return String.format(GetTopicDetail, id, accessToken);
    }
    
    public static String GetStringVideoByGenreNew(String genreId, String accessToken, String pageindex, String pagesize)
    {
        // genreId fills the path slot, ahead of the token and the paging values.
        return String.format(GetVideoByGenre,genreId, accessToken, pageindex, pagesize);
    }
    
    public static String GetStringPlaylistByGenreNew(String genreId, String accessToken, String pageindex, String pagesize)
    {
        return String.format(GetPlaylistByGenre,genreId, accessToken, pageindex, pagesize);
    }
    
    public static String GetStringListTopicNew(String accessToken, String pageindex, String pagesize)
    {
        return String.format(GetListTopic,accessToken, pageindex, pagesize);
    }

	public static String GetStringLyric(String Id, String accessToken)
	{
		return String.format(GetLyric, Id, accessToken);
	}

	public static String GetStringMyPlaylist(String accessToken, String _index, String _size)
	{
		return String.format(GetMyPlaylist, accessToken, _index, _size);
	}

	public static String GetStringLikeSong(String _id,String accessToken)
	{
		return String.format(LikeSong, _id, accessToken);
	}

	public static String GetStringLikeVideo(String _id,String accessToken)
	{
		return String.format(LikeVideo, _id, accessToken);
	}
	
	public static String GetStringHitViewVideo(String _id,String accessToken){
		return String.format(HitVideoView, _id, accessToken);
	}
	
	public static String GetStringHitViewPlaylist(String _id,String accessToken){
		return String.format(HitPlaylistView, _id, accessToken);
	}
	
	public static String GetStringHitViewSong(String _id,String accessToken){
		return String.format(HitSongView, _id, accessToken);
	}

	public static String GetListVideoRelated(String _id,String accessToken)
    {
        return String.format(VideoRelated,_id, accessToken);
    }

	/**
	 * The checks run largest first with strict comparisons, so exactly 1000 stays "1000" while
	 * 1500 gives 1.5 and then "1.5K". Rounding to one decimal can carry up a unit without changing
	 * the suffix: 999999 gives 999.999, times 10 rounds to 10000, which yields "1000.0K". Values
	 * up to 1000, negatives included, come back as the plain number.
	 */
	public static String ConvertNumber(int number){
		String ret = ""+number;
		if(number>1000000000){
			double temp = number/1000000000.0;
			// Integer.MAX_VALUE, 2147483647, gives 21.47, which rounds to 21, so the result is
			// "2.1B".
			ret = Math.round(10*temp)/10.0+"B";
		}else
		if(number>1000000){
			double temp = number/1000000.0;
			ret = Math.round(10*temp)/10.0+"M";
		}else if(number>1000){
			double temp = number/1000.0;
			ret = Math.round(10*temp)/10.0+"K";
		}
		return ret;
	}
}
