/*
 * Shows a static information page with a title and a body text in custom fonts; the body is built
 * as HTML and rendered with Html.fromHtml.
 */
package com.cyrarex.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrarex.customview.TextViewCustomFont;

import vn.dordevia.tv.R;

public class FragmentInfo extends Fragment {
	private LinearLayout lyMain;
	private TextViewCustomFont tvInfo;
	private TextViewCustomFont tvTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_layout, container, false);

		tvTitle = (TextViewCustomFont) view.findViewById(R.id.tvTitle);
		tvTitle.setFontName("Roboto-Bold.ttf");

		tvInfo = (TextViewCustomFont) view.findViewById(R.id.tvInfo);
		tvInfo.setFontName("Roboto-Light.ttf");

		lyMain = (LinearLayout) view.findViewById(R.id.layoutMain);

		// The main layout takes focus as soon as the view is created, and stays focusable in touch
		// mode.
		lyMain.requestFocus();
		lyMain.setFocusableInTouchMode(true);

		// The text is in Vietnamese; each <br/> becomes a line break, and the font tag renders the
		// contact address bold in the given colour.
		String strInfo = "   DordeVia là ứng dụng xem video trực tuyến hoàn toàn MIỄN PHÍ trên tivi. <br/>"
				+ "   Bảng xếp hạng video Việt Nam, Âu Mỹ, Hàn Quốc được cập nhật hàng tuần. <br/>"
				+ "   Các thể loại video đa dạng đáp ứng nhu cầu của các tín đồ âm nhạc. <br/>"
				+ "   Ứng dụng DordeVia mang bạn đến thế giới tuyệt vời của âm nhạc mọi lúc, mọi nơi.<br/>"
				+ "   Mọi ý kiến, đóng góp cho ứng dụng, các bạn có thể liên lạc địa chỉ email  <font color='#00ADEF'><b>support@mail.example</b></font>, rất mong nhận được nhiều phản hồi của các bạn để ứng dụng DordeVia ngày một tốt hơn.";
		// Html.fromHtml returns a Spanned, so the tags take effect as styling instead of showing
		// as literal text.
		tvInfo.setText(Html.fromHtml(strInfo));

		return view;
	}

}
