/*
 * Builds a read-only screen that shows a user service agreement. onCreate inflates a layout,
 * writes the title texts and makes the back image close the activity. It then adds a chain of
 * TextViews to a RelativeLayout in code. Each added view gets an id and a BELOW rule that points
 * at the previous view's id, so the order of the setId, addRule and addView calls sets the
 * vertical order of the text. All text is hard-coded, and nothing is read from the intent or the
 * saved state.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * All work happens in onCreate, and nothing is carried over in savedInstanceState. When the
 * activity is recreated, for example on rotation, the whole chain of views is built again from
 * scratch.
 */
public class UserClauseYZActivity extends Activity {
			/**
			 * Both fields are assigned in onCreate and read only there. They hold the views found
			 * in the inflated layout once setContentView has run.
			 */
			private TextView titleView;
			private ImageView backButton;
			
			@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the display from dimming or locking while this activity's window is visible.
			// The flag belongs to this window only, so it no longer applies once the activity
			// finishes.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// This must run before any findViewById call below, because those lookups search the
			// inflated layout. If an id is missing, the lookup returns null, and the next setText
			// or setOnClickListener on it throws.
			setContentView(2131296295);
			titleView = findViewById(R.id.title);
			// The same agreement title is written both to the header and to the heading at the top
			// of the content area.
			titleView.setText("用户服务协议");
			backButton = findViewById(R.id.web_back_img);
			backButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// finish closes only this activity. The activity beneath it in the back stack
					// shows again, just as with the system back key.
					finish();
				}
				
			});
			// Any child added to this RelativeLayout without a BELOW rule is placed at the top-left
			// and overlaps the views already there.
			RelativeLayout clauseView = findViewById(R.id.clause_view);
			TextView topTitle = findViewById(R.id.textview_top);
			topTitle.setText("用户服务协议");
			// R.id.view1 comes from the layout and starts the chain: the first view built in code
			// is placed BELOW it.
			TextView introText = findViewById(R.id.view1);
			introText.setText("您在使用示例软件集团（以下简称“示例软件”）提供的产品或服务前，请您仔细阅读《用户服务协议》（以下简称“本协议”），如您对本协议的内容有任何疑问请及时咨询示例软件（您可以通过support@mail.example联系我们）。当您按照页面提示阅读并同意本协议后，即表示您已充分阅读、理解并接受本协议的全部内容，您接受并将遵守本协议约定。若您不同意本协议，请您立即停止使用示例软件提供的全部服务。\n");
			// Each section is stacked below the previous one inside the RelativeLayout
			TextView view1 = new TextView(UserClauseYZActivity.this);
			// Ids run one ahead of the variable names: viewN takes R.id.view(N+1) and anchors
			// BELOW R.id.viewN. For example, view3 gets R.id.view4 and sits below R.id.view3,
			// which is view2's id. Inserting or reordering a section means updating both the setId
			// call and the BELOW anchor of the next view.
			view1.setId(R.id.view2);
			RelativeLayout.LayoutParams v1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// setMargins works in pixels, so this 10 px top gap has a different physical size on
			// screens of different density. The text size set below is given in dip.
			v1Params.setMargins(0, 10, 0, 0);
			v1Params.addRule(RelativeLayout.BELOW, R.id.view1);
			view1.setLayoutParams(v1Params);
			view1.setTextColor(getResources().getColor(R.color.black));
			view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view1.setText("1 服务说明");
			// Section headings are bold, and body views keep the default style. Apart from that,
			// headings and bodies share the same colour, the same 15 dip size and the same margin.
			view1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			clauseView.addView(view1);
			TextView view2 = new TextView(UserClauseYZActivity.this);
			view2.setId(R.id.view3);
			RelativeLayout.LayoutParams v2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v2Params.setMargins(0, 10, 0, 0);
			v2Params.addRule(RelativeLayout.BELOW, R.id.view2);
			view2.setLayoutParams(v2Params);
			view2.setTextColor(getResources().getColor(R.color.black));
			view2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// The trailing newline adds an empty line at the end of the body block, on top of the
			// 10 px margin before the next heading.
			view2.setText("示例软件旗下系列产品皆为您提供生活工具服务及多元化的产品体验，同时亦和第三方合作提供更丰富的服务。示例软件会根据自身业务发展不时的调整服务内容或产品结构以便为您提供更优质的体验。\n");
			clauseView.addView(view2);
			TextView view3 = new TextView(UserClauseYZActivity.this);
			view3.setId(R.id.view4);
			RelativeLayout.LayoutParams v3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v3Params.setMargins(0, 10, 0, 0);
			v3Params.addRule(RelativeLayout.BELOW, R.id.view3);
			view3.setLayoutParams(v3Params);
			view3.setTextColor(getResources().getColor(R.color.black));
			view3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view3.setText("2 用户权利及义务");
			view3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			clauseView.addView(view3);
			TextView view4 = new TextView(UserClauseYZActivity.this);
			view4.setId(R.id.view5);
			RelativeLayout.LayoutParams v4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v4Params.setMargins(0, 10, 0, 0);
			v4Params.addRule(RelativeLayout.BELOW, R.id.view4);
			view4.setLayoutParams(v4Params);
			view4.setTextColor(getResources().getColor(R.color.black));
			view4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// The numbered clauses are joined into one string, so the whole section is a single
			// TextView. Adding a clause means extending this concatenation rather than adding a
			// new view to the chain.
			view4.setText("2.1 示例软件帐号的所有权归示例软件所有，用户完成申请注册手续后，获得示例软件帐号的使用权，该使用权仅属于初始申请注册人，禁止赠与、租用、转让或售卖。示例软件因经营需要，有权回收用户的示例软件帐号。\n" + 
					"2.2 用户有权更改、删除在示例软件上的个人资料、注册信息及传送内容等，但需注意，删除有关信息的同时也会删除任何您储存在系统中的信息。用户需承担该风险。\n" + 
					"2.3 用户有责任妥善保管注册帐号信息及帐号密码的安全，用户需要对注册帐号以及密码下的行为承担法律责任。用户同意在任何情况下不使用其他成员的帐号或密码。在您怀疑他人在使用您的帐号或密码时，您同意立即通知示例软件。\n" + 
					"2.4 用户应遵守本协议的各项条款，正确适当地使用本服务，如因用户违反本协议中的任何条款，示例软件有权依据协议终止对违约用户示例软件帐号提供服务。同时，示例软件保留在任何时候收回示例软件帐号、用户名的权利。\n");
			clauseView.addView(view4);
			TextView view5 = new TextView(UserClauseYZActivity.this);
			view5.setId(R.id.view6);
			RelativeLayout.LayoutParams v5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v5Params.setMargins(0, 10, 0, 0);
			v5Params.addRule(RelativeLayout.BELOW, R.id.view5);
			view5.setLayoutParams(v5Params);
			view5.setTextColor(getResources().getColor(R.color.black));
			view5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view5.setText("3 隐私声明");
			view5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			clauseView.addView(view5);
			TextView view6 = new TextView(UserClauseYZActivity.this);
			view6.setId(R.id.view7);
			RelativeLayout.LayoutParams v6Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v6Params.setMargins(0, 10, 0, 0);
			v6Params.addRule(RelativeLayout.BELOW, R.id.view6);
			view6.setLayoutParams(v6Params);
			view6.setTextColor(getResources().getColor(R.color.black));
			view6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// Sub-headings such as 3.1 and 3.2 are ordinary lines inside this one TextView. They
			// therefore use the body style and are not bold like the separate heading views.
			view6.setText("3.1 我们收集您的信息\n" + 
					"当我们需要能识别您身份的信息（个人信息）或者可以与您联系的信息时，我们会征求您的同意。通常，在您使用示例软件在线服务是，我们会请求您提供这些信息。这些信息通常包括：\n" + 
					"(1)您的大致位置；\n" + 
					"(2)其它根据您使用示例软件的需要调取的其他信息，包括但不限于您的设备以及您设备中其它应用软件中记载的信息等。\n" + 
					"3.2 我们使用您的信息\n" + 
					"示例软件会在法律要求或符合示例软件相关服务条款、软件使用许可协议约定的情况下使用您的个人信息，我们可能将在向您提供服务的过程之中所收集的信息用作下列用途：\n" + 
					"(1)向您提供服务；\n" + 
					"(2)在我们提供服务时，用于身份验证、客户服务、安全防范、诈骗监测、存档和备份用途，确保我们向您提供的产品和服务的安全性；帮助我们设计新服务，改善我们现有服务；\n" + 
					"(3)使我们更加了解您如何接入和使用我们的服务，从而针对性地回应您的个性化需求，例如语言设定、位置设定、个性化的帮助服务和指示，或对您和其他用户作出其他方面的回应；\n" + 
					"(4)向您提供与您更加相关的广告以替代普遍投放的广告；\n" + 
					"(5)评估我们服务中的广告和其他促销及推广活动的效果，并加以改善；\n" + 
					"(6)软件认证或管理软件升级；\n" + 
					"(7)让您参与有关我们产品和服务的调查。\n" + 
					"为了让您有更好的体验、改善我们的服务或您同意的其他用途，在符合相关法律法规的前提下，我们可能将通过某一项服务所收集的信息，以汇集信息或者个性化的方式，用于我们的其他服务。例如，在您使用我们的一项服务时所收集的信息，可能在另一服务中用于向您提供特定内容，或向您展示与您相关的、非普遍推送的信息。如果我们在相关服务中提供了相应选项，您也可以授权我们将该服务所提供和储存的信息用于我们的其他服务。\n" + 
					"3.3 我们保护您的信息\n" + 
					"我们严格保护您的个人信息安全。我们使用各种安全技术或程序来保护您的个人信息不被未经授权的访问、使用和泄露。示例软件将按照法律法规及相关政策的要求保护您的信息，并按照法律法规关于保密的要求处理相关的信息。\n" + 
					"3.4 未成年人隐私保护\n" + 
					"示例软件重视对未成年人个人隐私信息的保护。任何18岁以下的未成年人注册账号或使用本服务应事先取得家长或其法定监护人（以下简称“监护人”）的书面同意。除根据法律法规的规定及有权机关的指示披露外，我公司不会使用向任何第三方透露未成年人的个人隐私信息。\n" + 
					"3.5 如果您对我们的隐私保护有任何质疑或者您认为您的隐私涉嫌被故意泄露，您随时可以通过support@mail.example联系我们，我们将根据您的情况及时为您处理。\n");
			clauseView.addView(view6);
			TextView view7 = new TextView(UserClauseYZActivity.this);
			view7.setId(R.id.view8);
			RelativeLayout.LayoutParams v7Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v7Params.setMargins(0, 10, 0, 0);
			v7Params.addRule(RelativeLayout.BELOW, R.id.view7);
			view7.setLayoutParams(v7Params);
			view7.setTextColor(getResources().getColor(R.color.black));
			view7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view7.setText("4 免责声明");
			view7.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			clauseView.addView(view7);
			TextView view8 = new TextView(UserClauseYZActivity.this);
			view8.setId(R.id.view9);
			RelativeLayout.LayoutParams v8Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v8Params.setMargins(0, 10, 0, 0);
			v8Params.addRule(RelativeLayout.BELOW, R.id.view8);
			view8.setLayoutParams(v8Params);
			view8.setTextColor(getResources().getColor(R.color.black));
			view8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// This view holds every clause of the disclaimer section, including the numbered list
			// under 4.8, as one concatenated string.
			view8.setText("4.1 用户违反本协议或相关服务条款的规定，导致或产生的任何第三方主张的任何索赔、要求或损失，示例软件及合作单位不承担责任。\n" + 
					"4.2 用户因第三方如电信部门的通讯线路故障、技术问题等及其他各种不可抗力因素而遭受的一切损失，示例软件及合作单位不承担责任。\n" + 
					"4.3 本服务同大多数互联网服务一样，受包括但不限于用户原因、网络服务质量、社会环境因素等的差异影响，可能受到各种安全问题的侵扰，如用户下载安装的其它软件或访问的其他网站中含有病毒，威胁到用户计算机信息和数据的安全，继而影响本服务的正常使用等等。用户应加强信息安全保护意识，以免遭受损失和骚扰。\n" + 
					"4.4 用户须明白，使用本服务因涉及Internet服务，可能会受到各个环节不稳定因素的影响。因此，本服务存在因不可抗力、计算机病毒或者黑客攻击、系统不稳定、用户所在位置、用户关机以及其他任何技术、互联网络、通讯线路原因等造成的服务不能满足用户要求的风险。用户须承担以上风险，示例软件不作担保。\n" + 
					"4.5 用户须明白，在使用本服务过程中存在有来自任何他人的包括威胁性的、诽谤性的、令人反感的非法内容行为、对他人权利的侵犯的匿名或冒名的信息的风险，用户须承担以上风险，示例软件和合作公司对本服务不作任何类型的担保，不论是明确的或隐含的，包括所有有关信息真实性、适当性、适于某一特定用途、所有权和非侵权性的默示担保和条件，对因此导致任何因用户不正当或非法使用服务产生的直接、间接、偶然、特殊及后续的损害，不承担任何责任。\n" + 
					"4.6 示例软件定义的信息内容包括：文字、软件、声音、相片、录像、图表；在广告中全部内容；示例软件为用户提供的商业信息，所有这些内容受版权、 商标权、和其它知识产权和所有权法律的保护。所以，用户只能在示例软件和广告商授权下才能使用这些内容，而不能擅自复制、修改、编纂这些内容、或创造与内容有关的衍生产品。\n" + 
					"4.7 在任何情况下，示例软件均不对任何间接性、后果性、惩罚性、偶然性、特殊性或刑罚性的损害，包括因用户使用示例软件服务而遭受的利润损失，承担责任（即使示例软件已被告知该等损失的可能性亦然）。尽管本协议中可能含有相悖的规定，示例软件对您承担的全部责任，无论因何原因或何种行为方式，始终不超过您在成员期内因使用示例软件服务而支付给示例软件的费用(如有)。\n" + 
					"4.8 就下列相关事宜的发生，示例软件不承担任何法律责任：\n" + 
					"(1) 示例软件根据法律规定或相关政府的要求提供您的个人信息；\n" + 
					"(2) 由于您将用户密码告知他人或与他人共享注册帐户，由此导致的任何个人信息的泄漏，或其他非因示例软件原因导致的个人信息的泄漏；\n" + 
					"(3) 任何第三方根据示例软件各服务条款及声明中所列明的情况使用您的个人信息，由此所产生的纠纷；\n" + 
					"(4) 任何由于黑客攻击、电脑病毒侵入或政府管制而造成的暂时性网站关闭；\n" + 
					"(5) 因不可抗力导致的任何后果；\n" + 
					"(6) 示例软件在各服务条款及声明中列明的使用方式或免责情形。\n");
			clauseView.addView(view8);
			TextView view9 = new TextView(UserClauseYZActivity.this);
			view9.setId(R.id.view10);
			RelativeLayout.LayoutParams v9Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v9Params.setMargins(0, 10, 0, 0);
			v9Params.addRule(RelativeLayout.BELOW, R.id.view9);
			view9.setLayoutParams(v9Params);
			view9.setTextColor(getResources().getColor(R.color.black));
			view9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view9.setText("5 知识产权保护");
			view9.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			clauseView.addView(view9);
			TextView view10 = new TextView(UserClauseYZActivity.this);
			view10.setId(R.id.view11);
			RelativeLayout.LayoutParams v10Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v10Params.setMargins(0, 10, 0, 0);
			v10Params.addRule(RelativeLayout.BELOW, R.id.view10);
			view10.setLayoutParams(v10Params);
			view10.setTextColor(getResources().getColor(R.color.black));
			view10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// Unlike the other body strings, this text does not end with a newline. The next view,
			// which holds a single space, follows it directly.
			view10.setText("5.1 知识产权声明\n" + 
					"(1) 本“软件”是由示例软件开发。“软件”的一切版权、商标权、专利权、商业秘密等知识产权，以及与“软件”相关的所有信息内容，包括但不限于：文字表述及其组合、图标、图饰、图表、色彩、界面设计、版面框架、有关数据、印刷材料、或电子文档等均受中华人民共和国著作权法、商标法、专利法、反不正当竞争法和相应的国际条约以及其他知识产权法律法规的保护，除涉及第三方授权的软件或技术外，示例软件享有上述知识产权；\n" + 
					"(2) 未经示例软件书面同意，用户不得为任何营利性或非营利性的目的自行实施、利用、转让或许可任何三方实施、利用、转让上述知识产权，示例软件保留追究上述未经许可行为的权利。\n" + 
					"5.2 “软件”授权范围\n" + 
					"(1)用户可以为非商业目的在单一台终端设备上安装、使用、显示、运行本“软件”。用户不得为商业运营目的安装、使用、运行本“软件”，不可以对该软件或者该软件运行过程中释放到任何计算机终端内存中的数据及该软件运行过程中客户端与服务器端的交互数据进行复制、更改、修改、挂接运行或创作任何衍生作品，形式包括但不限于使用插件、外挂或非经授权的第三方工具/服务接入本“软件”和相关系统；\n" + 
					"(2) 用户不得未经示例软件许可，将本“软件”安装在未经示例软件明示许可的其他终端设备上。包括但不限于机顶盒、手持设备、电话、无线上网机、游戏机、电视机、DVD机等；\n" + 
					"(3) 保留权利：未明示授权的其他一切权利仍归示例软件所有，用户使用其他权利时须另外取得示例软件的书面同意。");
			clauseView.addView(view10);
			TextView view11 = new TextView(UserClauseYZActivity.this);
			// view11 holds only a space and forms a blank row between the last section and the
			// signature line. Its id R.id.view12 is the anchor that the signature view depends on.
			view11.setId(R.id.view12);
			RelativeLayout.LayoutParams v11Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v11Params.setMargins(0, 10, 0, 0);
			v11Params.addRule(RelativeLayout.BELOW, R.id.view11);
			view11.setLayoutParams(v11Params);
			view11.setTextColor(getResources().getColor(R.color.black));
			view11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view11.setText(" ");
			clauseView.addView(view11);
			TextView view12 = new TextView(UserClauseYZActivity.this);
			view12.setId(R.id.view13);
			// The MATCH_PARENT width is what lets Gravity.RIGHT move the text to the right edge.
			// With WRAP_CONTENT the view would be only as wide as its text and would sit at the
			// left.
			RelativeLayout.LayoutParams v12Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v12Params.setMargins(0, 10, 0, 0);
			v12Params.addRule(RelativeLayout.BELOW, R.id.view12);
			view12.setLayoutParams(v12Params);
			view12.setTextColor(getResources().getColor(R.color.black));
			view12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view12.setText("示例软件集团");
			view12.setGravity(Gravity.RIGHT);
			clauseView.addView(view12);
			TextView view13 = new TextView(UserClauseYZActivity.this);
			// This is the last view in the chain. Nothing is placed BELOW R.id.view14, so this
			// space-only row ends the content and adds room under the signature.
			view13.setId(R.id.view14);
			RelativeLayout.LayoutParams v13Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v13Params.setMargins(0, 10, 0, 0);
			v13Params.addRule(RelativeLayout.BELOW, R.id.view13);
			view13.setLayoutParams(v13Params);
			view13.setTextColor(getResources().getColor(R.color.black));
			view13.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			view13.setText(" ");
			clauseView.addView(view13);
		}
	}
