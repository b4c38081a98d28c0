/*
 * Pairs a numeric cloud-save result code with a Japanese message. The constructor stores the code
 * in error and picks info by matching the code against the constants. LIMIT_ERROR and any code
 * with no case keep info as the empty string.
 */
package jp.syronor.cloudsave;

/**
 * クラウドセーブライブラリのエラー情報クラスです。
 *
 */

public class CloudSaveError {
	public static final int CLOUDSAVE_OK = 0;
	public static final int NOT_CONNECT  = 201;	//インターネット未接続
	public static final int TIMEOUT		 = 202;	//タイムアウト
	public static final int MD5_ERROR	 = 203;	//MD5の不一致
	public static final int SERVER_ERROR = 204;	//サーバー内でのエラー
	public static final int LIMIT_ERROR	 = 205;	//上限超過エラー
	public static final int EXPIRED_ERROR  = 206;	//セーブデータの期限切れ
	public static final int NOSAVE_ERROR = 207;	//セーブデータが存在しない
	public static final int ALREADY_LOAD = 208;	//既にロード済み
	public static final int NOT_LOGIN	 = 210;	//ログインエラー
	public static final int NOT_INITIAL	 = 211;	//初期化失敗
	public static final int UNKNOWN_ERROR= 999;	//未定義のエラー
	
	/**
	 * Starts empty, so a code that no case sets still leaves a non-null message.
	 */
	public String info="";
	public int error;
	
	/**
	 * クラウドセーブエラーのインスタンスを生成します。
	 * idにエラーナンバーを指定します。
	 * @param id エラーナンバー
	 */
	public CloudSaveError(int id){
		error = id;
		// Example: new CloudSaveError(202) sets error to 202 and info to the timeout message,
		// while 300 matches no case and leaves info empty.
		switch(id){
		case CLOUDSAVE_OK:info="正常に終了しました。";break;
		case NOT_CONNECT:info="インターネットに接続していません。";break;
		case TIMEOUT:info="接続がタイムアウトしました(しばらくお待ちください)。";break;
		case MD5_ERROR:info="MD5が一致しませんでした。セーブデータが壊れている可能性があります。";break;
		case SERVER_ERROR:info="サーバーでエラーが発生しました。しばらくお待ちください。";break;
		case LIMIT_ERROR:break;
		case EXPIRED_ERROR:info="セーブデータの保存期限が切れています。";break;
		case NOSAVE_ERROR:info="セーブデータが存在しません。";break;
		case ALREADY_LOAD:info="すでにロードされたデータです。";break;
		case NOT_LOGIN:info="ログインエラーです、ログインしてください。";break;
		case NOT_INITIAL:info="初期化に失敗しました、再度お試しください。";break;
		case UNKNOWN_ERROR:info="不明なエラーが発生しました。";break;
		}
	}

}
