/*
 * Derives a 16-character access token from a telephone number and a fixed string by hashing twice
 * with MD5; the same number always gives the same token.
 */
package cn.prilatec.tourguide.engine;

import com.ixnofen.common.utils.CipherUtils;

/**
 * Title: CreateTokenTask
 * Description:创建访问服务器的Token值
 */
public class CreateTokenTask {
	
	public static String GetToken(String telephone){
		// Token = MD5(MD5(固定串).substring(5,25) + 手机号).substring(8,24)
		String tokenMd5 = "pug";
		String tokenMd5_1 = CipherUtils.md5(tokenMd5);
		String tokenMd5_2 = tokenMd5_1.substring(5,25);
		String tokenMd5_3 = tokenMd5_2 + telephone;
		String Token = CipherUtils.md5(tokenMd5_3);
		Token = Token.substring(8,24);
		
		return Token;
	}

}
