package jp.syronor.sendmail;

public final class R {

	public static final class string {

		// =============================================================================
		// FAQボタン + 問合せボタンのダイアログ表示項目
		// =============================================================================

		//メール本文
		public static final int sm_mail_body = trial.syronor.dmlc.R.string.sm_mail_body;
		
		//FAQページのURL設定
		public static final int sm_faq_url = trial.syronor.dmlc.R.string.sm_faq_url;
		
		//FAQリンクボタンのボタン名
		public static final int sm_button_faq = trial.syronor.dmlc.R.string.sm_button_faq;
		
		//問い合わせメールボタンのボタン名
		public static final int sm_button_inquiry = trial.syronor.dmlc.R.string.sm_button_inquiry;
		
		//ダイアログのタイトル名
		public static final int sm_dialog_title = trial.syronor.dmlc.R.string.sm_dialog_title;	// ダイアログタイトル
		
		//ダイアログ本文
		public static final int sm_dialog_body = trial.syronor.dmlc.R.string.sm_dialog_body;	// ダイアログ本文
		
		//戻るボタン名
		public static final int sm_button_cancel = trial.syronor.dmlc.R.string.sm_button_cancel;	// キャンセルボタン
	}
}
