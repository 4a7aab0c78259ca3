/*
 * Wraps a set of remote JSON endpoints behind one method per request. Each request method builds a
 * single URL against one of two fixed server addresses and returns the JSONObject produced by the
 * inherited HttpService helpers. Most methods append their arguments to a query string and call
 * qurryJsonByGet. The six that carry longer text or base64 data build a NameValuePair list and
 * call qurryJsonByPost instead. The only shared state is the Context, which is handed to the
 * superclass and kept so that three methods can read the stored user_id through
 * SharedPreferencesUtil.
 */
package com.soldadex.httpservice;

import android.content.Context;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.bean.Address;
import com.soldadex.bean.Demand;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * No request state is kept between calls, so methods can be called in any order on one instance.
 * Replies are returned unchanged and never inspected here, and every network, encoding or parsing
 * exception propagates to the caller through the throws clauses.
 */
public class UserHtttpService extends HttpService {

	/**
	 * Kept alongside the copy given to super so that getAnswersList, getnewNavigation and
	 * conveService can look up the stored user_id at call time instead of taking it as an
	 * argument.
	 */
	private Context context;
	/**
	 * The same Context goes to HttpService and to the field. Nothing else is set up, so requests
	 * can be issued right after construction.
	 */
	public UserHtttpService(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * User name and password pass through URLEncoder, so an & or a space in them cannot split the
	 * query, while device_id is appended as given. A null userName or pw makes URLEncoder throw
	 * NullPointerException before any request is sent. A null device_id is concatenated as the
	 * text null.
	 */
	public JSONObject login(String userName,String pw,String device_id) throws Exception{
		String url = "http://203.0.113.10:8080/gqtPort/gqt/loginUser?user_name="+URLEncoder.encode(userName,"UTF-8")+"&password="+URLEncoder.encode(pw,"UTF-8")+"&device_id="+device_id;
		return qurryJsonByGet(url);
	}
	
	/*change the login status of the user*/
	public JSONObject changeLoginStatus(String user_id) throws Exception{
		  // The id is appended raw. A null user_id becomes the literal text null in the query,
		  // because Java string concatenation renders null that way.
		  String url = "http://203.0.113.10:8080/gqtPort/gqt/changeLoginStatus?id="+user_id;
		  return qurryJsonByGet(url);
	   }
	/*get the module of the user*/
	public JSONObject getUserModule(String user_id,String super_id) throws Exception{
		// Neither id is encoded, so both are expected to be plain tokens that need no escaping in
		// a query string.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/getUserModule?user_id="+user_id+"&super_id="+super_id;
		return qurryJsonByGet(url);
	}
	/**
	 * getNewsType and getVideoType differ only in the endpoint name, and both filter by area_id
	 * alone.
	 */
	public JSONObject getNewsType(String area_id) throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/getNewsType?area_id=" + area_id;
		return qurryJsonByGet(url);
	}

	public JSONObject getVideoType(String area_id) throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/getVideoType?area_id=" + area_id;
		return qurryJsonByGet(url);
	}
	/**
	 * Only title is encoded. For example, getnewsList(2, 10, "5", "3", "a b", "7") builds
	 * newsList?currentPage=2&limit=10&area_id=5&type_id=3&title=a+b&user_id=7, because URLEncoder
	 * turns the space into a plus sign. A null title throws NullPointerException, so a caller
	 * wanting no title passes an empty string, which yields title= with nothing after it.
	 */
	public JSONObject getnewsList(int currentPage, int limit, String area_id,
			String type_id, String title, String user_id) throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/newsList?currentPage=" + currentPage
				+ "&limit=" + limit + "&area_id=" + area_id + "&type_id="
				+ type_id + "&title=" + URLEncoder.encode(title,"UTF-8") + "&user_id=" + user_id;
		return qurryJsonByGet(url);
	}
    /**
     * Single-record lookup; the id string is appended without encoding.
     */
    public JSONObject getNewsDetail(String id) throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/newsDetail?id=" + id;
		return qurryJsonByGet(url);
	} 
    /**
     * This method and the ones after it up to getUserAddressById use the second server address
     * under the gqxx prefix. Unlike getnewsList, every argument here, title included, is appended
     * raw, and the paging values arrive as strings, so any escaping of title is left to the
     * caller.
     */
    public JSONObject getSnList(String column_id,String currentPage,String limit,String title,String user_id) throws Exception{
    	String url = "http://203.0.113.20:8080/gqtPort/gqxx/snList?column_id="+column_id+"&currentPage="+currentPage+"&limit="+limit+"&title="+title+"&user_id="+user_id;
    	return qurryJsonByGet(url);
    }
    /**
     * Both id and typeId go into the query as given, and neither is encoded.
     */
    public JSONObject getDetail(String id,String typeId) throws Exception{
    	String url = "http://203.0.113.20:8080/gqtPort/gqxx/snDetail?id="+id+"&typeId="+typeId;
    	return qurryJsonByGet(url);
    }
    //登录xxty
    public JSONObject xxtylogin(String username,String password) throws Exception{
		  // Same shape as login, but against the second address, with user_password as the
		  // parameter name and no device id. Both credentials are encoded, so a null one throws
		  // NullPointerException before sending.
		  String url="http://203.0.113.20:8080/gqtPort/gqxx/judgeUser?user_name="+URLEncoder.encode(username,"UTF-8")+"&user_password="+URLEncoder.encode(password,"UTF-8");
			return qurryJsonByGet(url);
	  }
	//注册xxty
    public JSONObject xxtyregister(String username,String password,String user_view_name,String email,String phone) throws Exception{
		  // None of the five values is encoded here, so callers supply values that are already
		  // valid in a query string. email is sent under get_pwd_mail and phone under mobile_no.
		  String url="http://203.0.113.20:8080/gqtPort/gqxx/addUser?user_name="+username+"&user_password="+password+"&user_view_name="+user_view_name+"&get_pwd_mail="+email+"&mobile_no="+phone;
			return qurryJsonByGet(url);
	  }  
	//判断xxty
    public JSONObject xxtyisRight(String username) throws Exception{
		  // Only the user name is sent, appended raw, and the reply is returned for the caller to
		  // interpret.
		  String url="http://203.0.113.20:8080/gqtPort/gqxx/judgeUsername?user_name="+username;
			return qurryJsonByGet(url);
	  }
	/**
	 * address.getId() is sent as ref_user, the owning user, whereas reviseUserAddress sends the
	 * same getter as the record id. Name, email, address and im_no are encoded and throw
	 * NullPointerException if null; the phone numbers and postcode go in raw. getMobilePhone fills
	 * phone_no and getTelePhone fills mobile_no.
	 */
	public JSONObject addUserAddress(Address address) throws Exception{
    	String url = "http://203.0.113.20:8080/gqtPort/gqxx/addContactWay?ref_user="+address.getId()+"&user_real_name="+URLEncoder.encode(address.getName(),"UTF-8")+"&often_email="+URLEncoder.encode(address.getEmail(),"UTF-8")+"&phone_no="+address.getMobilePhone()+"&mobile_no="+address.getTelePhone()+"&address="+URLEncoder.encode(address.getAddress(),"UTF-8")+"&postcode="+address.getPostcode()+"&im_no="+URLEncoder.encode(address.getIm_no(),"UTF-8");
		return qurryJsonByGet(url);
    }
	/**
	 * Sends the same encoded fields and phone mapping as addUserAddress but no ref_user. The
	 * record is chosen by getId(), appended last as id.
	 */
	public JSONObject reviseUserAddress(Address address) throws Exception{
    	String url = "http://203.0.113.20:8080/gqtPort/gqxx/updateContactWay?user_real_name="+URLEncoder.encode(address.getName(),"UTF-8")+"&often_email="+URLEncoder.encode(address.getEmail(),"UTF-8")+"&phone_no="+address.getMobilePhone()+"&mobile_no="+address.getTelePhone()+"&address="+URLEncoder.encode(address.getAddress(),"UTF-8")+"&postcode="+address.getPostcode()+"&im_no="+URLEncoder.encode(address.getIm_no(),"UTF-8")+"&id="+address.getId();
		return qurryJsonByGet(url);
    }
    /**
     * The record id is appended raw. getUserAddressById can list the ids belonging to a user.
     */
    public JSONObject deleteUserAddress(String id) throws Exception{
    	String url = "http://203.0.113.20:8080/gqtPort/gqxx/deleteContactWay?id="+id;
		return qurryJsonByGet(url);
    }
    /**
     * title travels under the server name productname. None of the five values is encoded.
     */
    public JSONObject getDemandList(String productmark,String currentPage,String limit,String title,String user_id) throws Exception{
		  String url = "http://203.0.113.20:8080/gqtPort/gqxx/list?productmark="+productmark+"&currentPage="+currentPage+"&limit="+limit+"&productname="+title+"&user_id="+user_id;
			return qurryJsonByGet(url);
    }
    /**
     * Single-record lookup by raw id on the second address.
     */
    public JSONObject getDemandDetail(String id) throws Exception{
		  String url = "http://203.0.113.20:8080/gqtPort/gqxx/detail?id="+id;
			return qurryJsonByGet(url);
    }
    public JSONObject relDemand(Demand demand,String productperson)throws Exception {
    	// The free-text fields are encoded first so they can be spliced into the long query below.
    	// A null Address, or a null name, description, product name or price mark, throws
    	// NullPointerException here before anything is sent.
    	String linkperson = URLEncoder.encode(demand.getAddress().getName(),"UTF-8");
    	String productdesc = URLEncoder.encode(demand.getPrcDesc(),"UTF-8");
    	String productname  = URLEncoder.encode(demand.getPrcName(),"UTF-8");
    	String pricemark = URLEncoder.encode(demand.getPriceMark(),"UTF-8");
		// Several parameters are fixed: productimg, categoryparent and category are sent empty,
		// both unit fields carry the same encoded unit label, and country is a literal appended
		// without encoding. The one address string fills both productaddress and address.
		// province, city and area are trimmed before encoding, so surrounding spaces never reach
		// the server, and a null among them throws. getMobilePhone becomes fphone, getTelePhone
		// becomes mobile, and the Address id is sent as contact.
		String demandurl = "http://203.0.113.20:8080/gqtPort/gqxx/addGqxx?productname="+productname+"&productdesc="+productdesc+"&productimg=&price="+demand.getPrice()+"&pricemark="+pricemark+"&productperson="+productperson+"&linkperson="+linkperson+"&supplytotal="+demand.getPrcTotal()+"&supplyunit="+URLEncoder.encode("公斤（千克）", "UTF-8")+"&fphone="+demand.getAddress().getMobilePhone()+"&minsupply="+demand.getPrcMinTotal()+"&minsupplyunit="+URLEncoder.encode("公斤（千克）", "UTF-8")+"&mobile="+demand.getAddress().getTelePhone()+"&productaddress="+URLEncoder.encode(demand.getAddress().getAddress(),"UTF-8")+"&address="+URLEncoder.encode(demand.getAddress().getAddress(),"UTF-8")+"&ytime="+demand.getPrcDate()+"&youbian="+demand.getAddress().getPostcode()+"&email="+URLEncoder.encode(demand.getAddress().getEmail(),"UTF-8")+"&productmark="+demand.getPrcMark()+"&categoryroot="+demand.getPrcType()+"&categoryparent=&category=&country=中国&province="+ URLEncoder.encode(demand.getProvince().trim(),"UTF-8")+"&city="+URLEncoder.encode(demand.getCity().trim(),"UTF-8")+"&area="+URLEncoder.encode(demand.getArea().trim(),"UTF-8")+"&contact="+demand.getAddress().getId();
		return qurryJsonByGet(demandurl);
	}
    /**
     * Lists contact records by the ref_user value, the same field addUserAddress writes from
     * address.getId().
     */
    public JSONObject getUserAddressById(String user_id) throws Exception {
		String url = "http://203.0.113.20:8080/gqtPort/gqxx/contactWayByUserId?ref_user="+user_id;
		return qurryJsonByGet(url);
	}
    public JSONObject addForum(String title, String content, String user_id,String area_id,String type_id, String attachment)
			throws Exception {
		// Sent as a POST with name-value pairs rather than a query string. The values are handed
		// unencoded to qurryJsonByPost, and the pairs are listed in the order they are added.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/addForum";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("area_id", area_id));
		params.add(new BasicNameValuePair("type_id", type_id));
		params.add(new BasicNameValuePair("attachment", attachment));
		return qurryJsonByPost(url, params);
	}
	/*get forum list*/
	public JSONObject getForumList(int currentPage, String limit,String area_id,String type_id, String title, String user_id) throws Exception {
			String url = "http://203.0.113.10:8080/gqtPort/gqt/forumList?currentPage="+currentPage+"&limit="+limit+"&area_id="
			+area_id +"&type_id="+type_id+"&title="+URLEncoder.encode(title, "UTF-8")+"&user_id=" + user_id;
			return qurryJsonByGet(url);
	}
	/*get forum detail*/
	public JSONObject getForumDetail(String id) throws Exception{
		String url = "http://203.0.113.10:8080/gqtPort/gqt/forumDetail?id="+id;
		return qurryJsonByGet(url);
    }
	/**
	 * Pages through the replies of one forum post, selected by forum_id. All values are appended
	 * raw.
	 */
	public JSONObject getCommentList(int currentPage,String limit,String forum_id,String user_id) throws Exception{
		  String url = "http://203.0.113.10:8080/gqtPort/gqt/forumReviewList?currentPage="+currentPage+"&limit="+limit+"&forum_id="+forum_id+"&user_id="+user_id;
		 return qurryJsonByGet(url);
    }
	/**
	 * Same POST pattern as addForum, but it carries forum_id to attach the reply to a post and has
	 * no title or type_id.
	 */
	public JSONObject addComment(String content, String forum_id, String user_id,String area_id, String attachment)
			throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/addForumReview";
	     	List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("forum_id", forum_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("area_id", area_id));
			params.add(new BasicNameValuePair("attachment", attachment));
			return qurryJsonByPost(url, params);
	}
	/**
	 * Both ids are appended raw to the first address.
	 */
	public JSONObject getintegralList(String user_id,String area_id) throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/integralList?user_id="+user_id+"&area_id="+area_id;
		return qurryJsonByGet(url);
	}
	/*get the list of video*/
	public JSONObject getVideoList(int currentPage, int limit, String type_id,String title, String user_id) throws Exception {
		String url = "http://203.0.113.10:8080/gqtPort/gqt/videoList?currentPage="+currentPage+"&limit="+limit+"&type_id="+type_id+"&title="+URLEncoder.encode(title, "UTF-8")+"&user_id=" + user_id;
		return qurryJsonByGet(url);
	}
	/**
	 * mobile is encoded, so it must not be null. The ids and use_time are appended exactly as
	 * passed.
	 */
	public JSONObject addVideoRecord(String user_id,String area_id, String video_id,String mobile,String use_time) throws Exception{
		  String url = "http://203.0.113.10:8080/gqtPort/gqt//addVideoRecord?user_id="+user_id+"&area_id="+area_id+"&video_id="+video_id
				                           +"&mobile="+URLEncoder.encode(mobile, "UTF-8")+"&use_time="+use_time;
		  return qurryJsonByGet(url);
	}
	/**
	 * Pages through reviews of one video. No user id is sent, and nothing is encoded.
	 */
	public JSONObject getvideoReviewList(int currentPage,String limit,String video_id) throws Exception{
		String url = "http://203.0.113.10:8080/gqtPort/gqt//videoReviewList?currentPage="+currentPage+"&limit="+limit+"&video_id="+video_id;
		return qurryJsonByGet(url);
	}
	/**
	 * The review text goes through a GET query, which is why content is encoded. A null content
	 * throws NullPointerException before sending.
	 */
	public JSONObject addVideoReview(String user_id,String area_id,String video_id,String content) throws Exception{
		  String url = "http://203.0.113.10:8080/gqtPort/gqt/addVideoReview?user_id="+user_id+"&area_id="+area_id+"&video_id="+video_id
                +"&content="+URLEncoder.encode(content, "UTF-8");
		  return qurryJsonByGet(url);
	}
	/*
	 * 每个视频的点赞 正赞 负赞情况
	 */
	public JSONObject getVideoPraise(String video_id,String user_id) throws Exception{
		String url = "http://203.0.113.10:8080/gqtPort/gqt/getVideoPraise?video_id="+video_id+"&user_id="+user_id;
		return qurryJsonByGet(url);
	}
	/*
	 * 改变点赞按钮的状态
	 */
	public JSONObject changeVideoPraise(String video_id,String user_id) throws Exception{
		// Only the video and user ids are sent, with no flag, so the resulting state is decided by
		// the server. goVideoPraise, by contrast, passes an explicit flag.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/changeVideoPraise?video_id="+video_id+"&user_id="+user_id;
		return qurryJsonByGet(url);
	}
	/*get the list of the log*/
	public JSONObject getLogList(int currentPage,int limit,String user_id,String area_id,String title,String type) throws Exception{
		String url = "http://203.0.113.10:8080/gqtPort/gqt/logList?currentPage="+currentPage+"&limit="+limit+"&user_id="+user_id+"&area_id="+area_id+"&title="+title+"&type="+type;
		return qurryJsonByGet(url);
	}
	/*do a new log*/
	public JSONObject logPub(String title,String content,String loc_desc,String area_id,String user_id,String attachment) throws Exception{
		// POST with the same pattern as addForum. loc_desc is carried as its own field next to
		// title and content.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/addLogManagement";
	     	List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("loc_desc", loc_desc));
			params.add(new BasicNameValuePair("area_id", area_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("attachment", attachment));
			return qurryJsonByPost(url, params); 
	}
	/*get log detail*/
	public JSONObject getLogDetail(String id) throws Exception{
		// Single log lookup by raw id. Its replies come from getLogReviewList using the same value
		// as management_id.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/logDetail?id="+id;
		return qurryJsonByGet(url);
	}
	/*do a new comment*/
	public JSONObject logReviewPub(String content,String user_id,String management_id,String attachment) throws Exception{
		// management_id ties the reply to the log that getLogReviewList later queries with the
		// same key.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/addLogReview";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("management_id", management_id));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("attachment", attachment));
		return qurryJsonByPost(url, params);
	}
	/*get comment list of the log*/
	public JSONObject getLogReviewList(int currentPage,int limit,String management_id) throws Exception{
		// Paging uses the int pair currentPage and limit, both rendered as decimal text.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/reviewList?currentPage="+currentPage+"&limit="+limit+"&management_id="+management_id;
		return qurryJsonByGet(url);
	}
	/*get the list of notice*/
	public JSONObject getNoticeList(int currentPage,int limit,String user_id,String area_id,String title) throws Exception{
		// title is encoded, so a null title throws, while the ids are appended raw.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/noticeList?currentPage="+currentPage+"&limit="+limit+"&user_id="+user_id+"&area_id="+area_id+"&title="+URLEncoder.encode(title,"UTF-8");
		return qurryJsonByGet(url);
	}
	/*get the detail of the notice*/
	public JSONObject getNoticeDetail(String id) throws Exception{
		String url = "http://203.0.113.10:8080/gqtPort/gqt/noticeDetail?id="+id;
		return qurryJsonByGet(url);
	}
	public JSONObject getAnswersList(String currentPage,String limit,String title) throws Exception{
	    // The user id is read from SharedPreferencesUtil under the key user_id on every call, so
	    // it reflects whatever was last stored there. title is appended raw.
	    String user_id = SharedPreferencesUtil.getString(context,"user_id");
	    String url = "http://203.0.113.20:8080/gqtPort/gqxx/qaList?currentPage="+currentPage+"&limit="+limit+"&title="+title+"&user_id="+user_id;
		return qurryJsonByGet(url);
	}
	public JSONObject getAnswersDetail(String id,String user_id) throws Exception{
		 // Unlike getAnswersList, this method takes user_id from its caller instead of reading
		 // stored preferences.
		 String url = "http://203.0.113.20:8080/gqtPort/gqxx/qaDetail?id="+id+"&user_id="+user_id;
		return qurryJsonByGet(url);
	}
	public JSONObject addFlow(String user_id, String create_time,String flow,String type) throws Exception{
		  // create_time is appended raw, so a timestamp containing spaces or other reserved
		  // characters must be escaped by the caller.
		  String url = "http://203.0.113.10:8080/gqtPort/gqt/addFlow?user_id="+user_id+"&create_time="+create_time+"&flow="+flow+"&type="+type;
		return qurryJsonByGet(url);
	}
	/*get the list of the flow*/
	public JSONObject getFlowList(int currentPage,int limit,String user_id,String type) throws Exception{
		// Paged listing that filters by user and type.
		String url = "http://203.0.113.10:8080/gqtPort/gqt/flowList?currentPage="+currentPage+"&limit="+limit+"&user_id="+user_id+"&type="+type;
		return qurryJsonByGet(url);
	}
	/*get the picture for the app*/
	public JSONObject getPicture(String area_id) throws Exception{
		  // Fetches pictures for one area from the gqtPort path of the first address.
		  String url = "http://203.0.113.10:8080/gqtPort/gqt/getPicture?area_id="+area_id;
		  return qurryJsonByGet(url);
	 }
	public JSONObject getTabPictureNavigation(String area_id, String type) throws Exception{
		  // Targets the gqt/picture path, where the area is named areaId. Only area_id is placed
		  // into the query.
		  String url = "http://203.0.113.10:8080/gqt/picture/getPicture?areaId="+area_id;
		  return qurryJsonByGet(url);
	 }
	/*get the newnavigation for the app*/
	public JSONObject getnewNavigation(String area_id) throws Exception{
		// Reads the stored user_id the same way getAnswersList does, so it needs no user argument.
		String user_id=SharedPreferencesUtil.getString(context, "user_id");
		String url = "http://203.0.113.10:8080/gqtPort/gqt/newNavigation?area_id="+area_id+"&user_id="+user_id;
		return qurryJsonByGet(url);
	 }
    public JSONObject conveService(String area_id) throws Exception{
    	String user_id=SharedPreferencesUtil.getString(context, "user_id");
    	// Same stored-user_id pattern as getnewNavigation, on a different endpoint.
    	String url = "http://203.0.113.10:8080/gqtPort/gqt/conveService?area_id="+area_id+"&user_id="+user_id;
		return qurryJsonByGet(url);
    }
    /* get address book group*/
    public JSONObject getAddressBookGroup(String area_id,String group_name,String user_id) throws Exception{
    	// group_name is appended raw, so a name with spaces or non-ASCII text must be escaped
    	// before it is passed in.
    	String url = "http://203.0.113.10:8080/gqtPort/gqt/getAddressBookGroup?area_id="+area_id+"&group_name="+group_name+"&user_id="+user_id;
		return qurryJsonByGet(url);	
    }
    /*get the list of the address book*/
    public JSONObject getAddressBookList(int currentPage,int limit,String area_id,String department_name,String group_name,String employee_name,String user_id) throws Exception{
    	// Up to four text filters are appended unencoded. A null filter becomes the text null
    	// rather than being omitted.
    	String url = "http://203.0.113.10:8080/gqtPort/gqt/addressBookList?currentPage="+currentPage+"&limit="+limit+"&area_id="+area_id+"&department_name="+department_name+"&group_name="+group_name+"&employee_name="+employee_name+"&user_id="+user_id;
		return qurryJsonByGet(url);	
    }
    /*get the units of the experts*/
    public JSONObject getExpertsUnit(String area_id,String user_id) throws Exception{
    	// Both ids are appended raw to the first address.
    	String url = "http://203.0.113.10:8080/gqtPort/gqt/getExpertsUnit?area_id="+area_id+"&user_id="+user_id;
		return qurryJsonByGet(url);	
    }
    /*get the list of the experts*/
    public JSONObject getExpertsList(String currentPage,String limit,String area_id,String unit,String name) throws Exception{
    	// currentPage is sent as pageNo and area_id as areaid, following the gqt/experts naming.
    	// The query carries the page, area, unit and name.
    	String url = "http://203.0.113.10:8080/gqt/experts/expertslist?pageNo="+currentPage+"&areaid="+area_id+"&unit="+unit+"&name="+name;
		return qurryJsonByGet(url);	
    }
    /*获取当前专家的信息*/
    public JSONObject getExpertsDetail(String id) throws Exception{
    	// The id is sent under the key expertsid.
    	String url = "http://203.0.113.10:8080/gqt/experts/show?expertsid="+id;
		return qurryJsonByGet(url);	
    }
    /*获取产品信息*/
    public JSONObject getProList(int pageNo,String type,String name,String areaid) throws Exception{
    	// pageNo is an int. type and name are encoded, so a null in either throws
    	// NullPointerException before the request.
    	String url = "http://203.0.113.10:8080/gqt/products/mobileproducts?pageNo="+pageNo+"&type="+URLEncoder.encode(type,"UTF-8")+"&name="+URLEncoder.encode(name,"UTF-8")+"&areaid="+areaid;
    	return qurryJsonByGet(url);
    }
    /*获取当前产品的信息*/
    public JSONObject getProDetail(String id) throws Exception{
    	// Single product lookup by raw id.
    	String url = "http://203.0.113.10:8080/gqt/products/editproduct?id="+id;
		return qurryJsonByGet(url);	
    }
    /*产品的添加功能*/
    public JSONObject addproduct(String base64,String products_name,String price,String content,String type,String address,String userid,
    		                 String number1,String phone) throws Exception{
    	// The base64 string can be long, so it travels in the POST body with the other fields. The
    	// URL is assigned after the list is built; the order has no effect, because both are used
    	// only in the final call.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("base64", base64));
		params.add(new BasicNameValuePair("products_name", products_name));
		params.add(new BasicNameValuePair("price", price));		
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("number1", number1));
		params.add(new BasicNameValuePair("phone", phone));
    	String url ="http://203.0.113.10:8080/gqt/products/addproduct";
    	return qurryJsonByPost(url, params);
		
    }
    /*按类型获取模块信息*/
    public JSONObject getModelByType(int type) throws Exception{
    	// type is an int rendered as decimal text in the query.
    	String url = "http://203.0.113.10:8080/gqt/dynInfo/infoList?type="+type;
		return qurryJsonByGet(url);	
    }
    /*模块条目列表*/
    public JSONObject getJJList(int dynid, int page, int rows) throws Exception{
    	// Paging here uses page and rows, the convention on the gqt paths, rather than currentPage
    	// and limit.
    	String url = "http://203.0.113.10:8080/gqt/dynInfo/detailsList?dynid="+dynid+"&page="+page+"&rows="+rows;
		return qurryJsonByGet(url);
    }
    /*模块条目详情*/
    public JSONObject getJJDetailById(int id) throws Exception{
    	// Takes an int id, unlike most detail calls, which take strings.
    	String url = "http://203.0.113.10:8080/gqt/dynInfo/detailsInfo?id="+id;
		return qurryJsonByGet(url);  
    }
    /*按类型分页获取动态*/
    public JSONObject getXdxxList(String type_name, String title, String area_id, int page, int rows, String user_id) throws Exception{
    	// type_name and title go in raw. The area is sent as areaId and the user as userid, and
    	// the paging uses page and rows.
    	String url = "http://203.0.113.10:8080/gqt/dynDetails/findPageByType?type="+type_name+"&page="+page+"&rows="+rows+"&title="+title+"&areaId="+area_id+"&userid="+user_id;
		return qurryJsonByGet(url);

    }
    /*动态详情*/
    public JSONObject getXdxxDetailById(String id) throws Exception{
    	// Single record lookup by raw id under the dynDetails path.
    	String url = "http://203.0.113.10:8080/gqt/dynDetails/findById?id="+id;
		return qurryJsonByGet(url);
    }
    public JSONObject getCompanyIds() throws Exception{
    	// Takes no arguments; topvideo is the only other request built from a fixed URL alone.
    	String url = "http://203.0.113.10:8080/gqt/company/findList";
		return qurryJsonByGet(url);
    }
    /*注册用户*/
    public JSONObject goRegisterUser(String username,String password,String realname,String idnumber,String phone,int companyId,int idtype, String dzb) throws Exception{
    	// Every string argument is encoded, so a null among them throws NullPointerException.
    	// roleName is a fixed literal appended unencoded, dzb is sent as party, and companyId and
    	// idtype appear as decimal text.
    	String url = "http://203.0.113.10:8080/gqt/account/register?username="+URLEncoder.encode(username,"UTF-8")+"&password="+URLEncoder.encode(password,"UTF-8")+"&party="+URLEncoder.encode(dzb,"UTF-8")+"&realName="+URLEncoder.encode(realname,"UTF-8")+"&roleName=手机端用户&idnumber="+URLEncoder.encode(idnumber,"UTF-8")+"&phone="+URLEncoder.encode(phone,"UTF-8")+"&idtype="+idtype+"&companyId="+companyId;
		return qurryJsonByGet(url);
    }
    /*重置密码*/
    public JSONObject resetPassword(String username,String cardnum) throws Exception{
    	// Both values are appended raw, and cardnum is sent under the key idnumber.
    	String url = "http://203.0.113.10:8080/gqt/account/resetpwd?username="+username+"&idnumber="+cardnum;
    	return qurryJsonByGet(url);
    }
    /*动态的点赞状态*/
    public JSONObject getNewsPraiseState(String id,String user_id)throws Exception{
    	// The first argument, id, is sent as dynDetailId after userId, so the query order is the
    	// reverse of the argument order.
    	String url = "http://203.0.113.10:8080/gqt/dynDetails/praiseStatus?userId="+user_id+"&dynDetailId="+id;
    	return qurryJsonByGet(url);
    }
    
    public JSONObject goNewsPraise(String id,String user_id, String flag)throws Exception{
    	// flag is passed through as given; its meaning is interpreted by the server.
    	String url = "http://203.0.113.10:8080/gqt/praise/praiseForDynDetails?userId="+user_id+"&dynDetailId="+id+"&flag="+flag;
    	return qurryJsonByGet(url);
    }
    
    public JSONObject getVideoPraiseNum(String id)throws Exception{
    	// Only the video id is sent, so the reply cannot depend on which user is asking.
    	String url = "http://203.0.113.10:8080/gqt/video/praise?videoId="+id;
    	return qurryJsonByGet(url);
    }
    
    /*视频模块的赞*/
    public JSONObject getVideoPraiseState(String id,String user_id)throws Exception{
    	// Same argument-to-query mapping as getNewsPraiseState, but with videoId in place of
    	// dynDetailId.
    	String url = "http://203.0.113.10:8080/gqt/video/praiseStatus?userId="+user_id+"&videoId="+id;
    	return qurryJsonByGet(url);
    }
    
    public JSONObject goVideoPraise(String id,String user_id,String flag)throws Exception{
    	// Same shape as goNewsPraise, posting the flag for a video instead of a news item.
    	String url = "http://203.0.113.10:8080/gqt/praise/praiseForVideo?userId="+user_id+"&videoId="+id+"&flag="+flag;
    	return qurryJsonByGet(url);
    }
    /*登录接口*/
    public JSONObject xdxxLogin(String userName,String pw,String device_id) throws Exception{
    	// Same inputs as login, but on the gqt/account path with camelCase names. Credentials are
    	// encoded, and deviceId is appended raw.
    	String url= "http://203.0.113.10:8080/gqt/account/wapLogin?userName="+URLEncoder.encode(userName,"UTF-8")+"&password="+URLEncoder.encode(pw,"UTF-8")+"&deviceId="+device_id;
    	return qurryJsonByGet(url);
	}
    /*添加浏览记录*/
    public JSONObject addFWJL(String user_id,String area_id,String name) throws Exception{
    	// name is appended raw, so a name with spaces or non-ASCII text must be escaped by the
    	// caller.
    	String url = "http://203.0.113.10:8080/gqt/record/add?userId="+user_id+"&name="+name+"&areaId="+area_id;
    	return qurryJsonByGet(url);
    }
    /*获取个人学习积分流水*/
    public JSONObject getPersonalXXJL(String user_id) throws Exception{
    	// Queries by user only.
    	String url = "http://203.0.113.10:8080/gqt/record/xuexijiluByUser?userId="+user_id;
    	return qurryJsonByGet(url);
    }
    /*获取集团单位学习记录*/
    public JSONObject getCompanyXXJL(String company_id) throws Exception{
    	// Queries by company only. gerenjifenXN and xuexijiluXN take both ids instead.
    	String url = "http://203.0.113.10:8080/gqt/record/xuexijiluByCompany?companyId="+company_id;
    	return qurryJsonByGet(url);
    }
    /*上传头像*/
    public JSONObject picSub(String id, String base64) throws Exception{
    	// Same POST pattern as addproduct, with just the account id and the base64 data.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("id", id));
    	params.add(new BasicNameValuePair("base64", base64));
    	String url ="http://203.0.113.10:8080/gqt/account/addHeadPic";
    	return qurryJsonByPost(url, params);
    }
    /*图谱详情*/
    public JSONObject getPictureDetailById(String id) throws Exception{
    	// Single lookup under the gqt/picture path by raw id.
    	String url = "http://203.0.113.10:8080/gqt/picture/findPictureById?id="+id;
		return qurryJsonByGet(url);
    }
    /*获取人员详情*/
    public JSONObject getUserInfo(String user_id) throws Exception{
    	// The user id is sent under the key userId.
    	String url = "http://203.0.113.10:8080/gqt/account/wapQueryInfo?userId="+user_id;
		return qurryJsonByGet(url);
    }
    /*修改人员信息*/
    public JSONObject goChangeUser(String user_id,String password,String realname,String idnumber,String phone,int companyId,int idtype, String dzb) throws Exception{
    	// Takes the same fields as goRegisterUser, except that user_id replaces username and is
    	// appended raw. The keys are spelled idNumber and idType here, and no roleName is sent.
    	String url = "http://203.0.113.10:8080/gqt/account/wapEditInfo?userId="+user_id+"&password="+URLEncoder.encode(password,"UTF-8")+"&party="+URLEncoder.encode(dzb,"UTF-8")+"&realName="+URLEncoder.encode(realname,"UTF-8")+"&idNumber="+URLEncoder.encode(idnumber,"UTF-8")+"&phone="+URLEncoder.encode(phone,"UTF-8")+"&idType="+idtype+"&companyId="+companyId;
		return qurryJsonByGet(url);
    }
    /*视频知识窥及详情添加一条评论*/
    public JSONObject xnAddVideoReview(String user_id,String area_id,String video_id,String content) throws Exception{
    	// Encodes content like addVideoReview, but on the gqt/video path with camelCase keys.
    	String url = "http://203.0.113.10:8080/gqt/video/addReview?videoId="+video_id+"&areaId="+area_id+"&userId="+user_id+"&content="+URLEncoder.encode(content,"UTF-8");
    	return qurryJsonByGet(url);
    }
    /*视频知识详情评论列表*/
    public JSONObject xnVideoReviewList(int page,int rows,String video_id,String area_id) throws Exception{
    	// Paging uses page and rows, and the reviews are filtered by video and area.
    	String url = "http://203.0.113.10:8080/gqt/video/reviewList?videoId="+video_id+"&areaId="+area_id+"&page="+page+"&rows="+rows;
    	return qurryJsonByGet(url);
    }
    /*新闻动态详情添加评论*/
    public JSONObject xnAddNewsReview(String user_id,String id,String content) throws Exception{
    	// The id argument is sent as dynDetailId. content is encoded and must not be null.
    	String url = "http://203.0.113.10:8080/gqt/detailReview/add?userId="+user_id+"&dynDetailId="+id+"&content="+URLEncoder.encode(content,"UTF-8");
    	return qurryJsonByGet(url);
    }
    /*新闻动态评论列表*/
    public JSONObject xnNewsReviewList(int page,int rows,String id) throws Exception{
    	// Reads the reviews written by xnAddNewsReview for the same dynDetailId.
    	String url = "http://203.0.113.10:8080/gqt/detailReview/list?page="+page+"&rows="+rows+"&dynDetailId="+id;
    	return qurryJsonByGet(url);
    }
    /*按类型获取动态信息*/
    public JSONObject DynByType(int type) throws Exception{
    	// type is an int sent as decimal text.
    	String url = "http://203.0.113.10:8080/gqt/dynDetails/DynByType?type="+type;
    	return qurryJsonByGet(url);
    }
    /*首页top视频*/
    public JSONObject topvideo() throws Exception{
    	// Fixed URL with no parameters.
    	String url = "http://203.0.113.10:8080/gqt/video/topvideo";
    	return qurryJsonByGet(url);
    }
    
    public JSONObject typeNoReadCount(int type,String userid) throws Exception
    {
		// type is an int, and the user is sent under the key userid.
		String url= "http://203.0.113.10:8080/gqt/dynDetails/typeNoReadCount?type="+type+"&userid="+userid;
		return qurryJsonByGet(url);
    }

    public JSONObject AddReadRecord(String userid,String detailsId) throws Exception
    {
		// The record is keyed by userid and detailsId, both appended raw.
		String url = "http://203.0.113.10:8080/gqt/dynDetails/AddReadRecord?userid="+userid+"&detailsId="+detailsId;
		return qurryJsonByGet(url);
    	
    }
    
    /*知识窥及人员*/
	public JSONObject xnKSYD(int page, int rows,String type) throws Exception {
		// Uses the same endpoint as getXdxxList but sends only page, rows and type, with no title,
		// areaId or userid.
		String url= "http://203.0.113.10:8080/gqt/dynDetails/findPageByType?page="+page+"&rows="+rows+"&type="+type;
		return qurryJsonByGet(url);
	}
	/*测试的问题列表*/
	public JSONObject questionList(String knowledgePonitId) throws Exception{
		// addScore uses the same knowledgePonitId key, so both calls refer to one knowledge point
		// by the same id.
		String url = "http://203.0.113.10:8080/gqt/question/findList?knowledgePonitId="+knowledgePonitId;
		return qurryJsonByGet(url);
	}
	/*添加成绩*/
	public JSONObject addScore(String userId,String knowledgePonitId,String score) throws Exception{
		// score is appended as a string, exactly as passed.
		String url = "http://203.0.113.10:8080/gqt/question/addScore?userId="+userId+"&knowledgePonitId="+knowledgePonitId+"&score="+score;
	    return qurryJsonByGet(url);
    }
	/*视频知识窥及人员*/
    public JSONObject getXnVideoList(int currentPage,int limit,String type,String userid)throws Exception{
    	// Unlike the other gqt/video calls, this one pages with currentPage and limit.
    	String url="http://203.0.113.10:8080/gqt/video/mobilevideolist?currentPage="+currentPage+"&limit="+limit+"&type="+type+"&userid="+userid;
    	return qurryJsonByGet(url);
    }
    public JSONObject addvideoREAD(String userid,String videoid)throws Exception{
    	// Both ids are appended raw, with the lower-case keys userid and videoid.
    	String url="http://203.0.113.10:8080/gqt/video/addvideoREAD?userid="+userid+"&videoid="+videoid;
    	return qurryJsonByGet(url);
    }
	public JSONObject videoisred(String userid,String type) throws Exception{
    	// Takes the same userid key as addvideoREAD, filtered by type instead of a single video.
    	String url="http://203.0.113.10:8080/gqt/video/videoisred?userid="+userid+"&type="+type;
    	return qurryJsonByGet(url);
	}
	/*添加模块访问记录*/
	public JSONObject mobileaddDyn(String dyn_id,String title,String contect,String user_id,String area_id) throws Exception{
		// title and contect are encoded, so a null in either throws NullPointerException. The area
		// is sent as areaId next to snake_case keys.
		String url = "http://203.0.113.10:8080/gqt/dynDetails/mobileaddDyn?dyn_id="+dyn_id+"&title="+URLEncoder.encode(title,"UTF-8")+"&contect="+URLEncoder.encode(contect,"UTF-8")+"&user_id="+user_id+"&areaId="+area_id;
		return qurryJsonByGet(url);
	}
	/*个人积分流水等*/
	public JSONObject gerenjifenXN(String user_id,String company_id) throws Exception{
		// Arguments arrive as user then company, but the query puts companyId first.
		String url = "http://203.0.113.10:8080/gqt/record/gerenjifenXN?companyId="+company_id+"&userId="+user_id;
		return qurryJsonByGet(url);
	}
	/*学习流水*/
	public JSONObject xuexijiluXN(String user_id,String company_id) throws Exception{
		// Same two ids as gerenjifenXN, in user-then-company order in both the arguments and the
		// query.
		String url = "http://203.0.113.10:8080/gqt/record/xuexijiluXN?userId="+user_id+"&companyId="+company_id;
		return qurryJsonByGet(url);
	}
}
