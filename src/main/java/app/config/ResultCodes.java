/*
 * String result codes shared by callers to report success or the kind of failure: network, JSON
 * parsing, decoding, database or file save.
 */
package app.config;

public class ResultCodes {
    public static final String resultOk = "result_ok";
    public static final String error = "error";

	/** 네트워크를 사용할 수 없음 */
	public static final String networkError = "network_error";

	/** JSON parse 오류 */
	public static final String jsonParserError = "JSON_PARSER_ERROR";
	
	/** decode error */
	public static final String decodeError = "decode_error";

	public static final String dbError = "DB_ERROR";

	public static final String fileSaveError = "FILE_SAVE_ERROR";

}
