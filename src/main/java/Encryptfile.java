/*
 * Reads a CSV file, from the first argument or a fixed default path, and for each field prints the
 * plaintext, the AES ciphertext bytes shown as text, and the result of decrypting them. The key is
 * generated in memory on each run and never stored, so only a round trip within one run is shown.
 */
import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Encryptfile {

	public static void main(String[] args) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException {
		
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		SecretKey sessionKey = keyGen.generateKey();
		
		//create ciphers
		Cipher eCipher = Cipher.getInstance("AES");
		Cipher dCipher = Cipher.getInstance("AES");
		

		//initialize ciphers with required mode and secret key
		eCipher.init(Cipher.ENCRYPT_MODE, sessionKey);
		// doFinal returns each cipher to its initialized state, so these two objects handle every
		// field in turn.
		dCipher.init(Cipher.DECRYPT_MODE, sessionKey);
		
		

		String[] line;
		CSVReader reader = new CSVReader(new FileReader(new File(args.length > 0 ? args[0] : "/Users/example/Documents/datacleaning_data/BlackOak/experimentalsample/List_A/groundDB.csv")));
		while ((line = reader.readNext()) != null) {
			for(String s: line){
				System.out.println(s);
				System.out.println("encrypt:");
				//encrypt text
				byte[] encryptedBytes = eCipher.doFinal(s.getBytes("UTF-8"));
				String encryptedText = new String(encryptedBytes);
				System.out.println(encryptedText);
				System.out.println("decrypt:");
				//decrypt text
				byte[] decBytes = dCipher.doFinal(encryptedBytes);
				System.out.println(new String(decBytes));
			}

		}
		reader.close();

	

		}
		
}
