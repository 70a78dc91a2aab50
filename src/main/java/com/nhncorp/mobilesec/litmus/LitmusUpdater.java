/*
 * Fetches a Base64 pattern package, checks its embedded CRC32, stores it in a private state file
 * behind a 10-byte version header, and parses the stored JSON into rule lists read through
 * getters. LitmusBase's entry points call the hooks in order: a version check against the header,
 * downloadAndSave when it differs, then loadState, which fills stateId and the four rule fields.
 * The JSON is an array whose element 0 holds the checksum as a string and element 1 the rule
 * sections keyed by name. Each section is parsed on its own, so one missing or malformed section
 * leaves only its field null.
 */
package com.nhncorp.mobilesec.litmus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * <pre>
 * Litmus 패턴을 업데이트 받아 getter 메소드로 값을 참조할 수 있도록 도와주는 클래스
 * </pre>
 */
public final class LitmusUpdater extends LitmusBase {
	
	/**
	 * Set by loadState to the trimmed 10-byte header of the state file, that is, the stored
	 * version.
	 */
	public static String stateId;

	private ScanRules rootRules;
	private List cheatApps = null;
	private List bluestacksApps = null;
	private List mobizenApps = null;
	
	/**
	 * Missing "file" or "package" arrays are skipped independently, so a section with only one of
	 * them still gives partial rules.
	 */
	private static ScanRules parseRootRules(JSONObject json) {

		ScanRules scanRules = new ScanRules();
		
		try {
			JSONArray files = json.getJSONArray("file");
			int size = files.length();
			for (int i = 0; i < size; i++) {
				String file = files.getString(i);
				scanRules.addFile(file);
			}
		} catch (JSONException e) { /* ignore. */ }

		try {
			JSONArray packages = json.getJSONArray("package");
			int size = packages.length();
			for (int i = 0; i < size; i++) {
				String pkg = packages.getString(i);
				scanRules.addPackage(pkg);
			}
		} catch (JSONException e) { /* ignore */ }

		return scanRules;
	}

	/**
	 * Each entry must be an array of package name, md5 string and keyword array; one malformed
	 * entry makes the whole result null rather than a partial list.
	 */
	private static List parseCheatApps(JSONArray cheatapps) {
		List entries = new ArrayList();
		JSONArray pkgArray;
		int i = 0, j;
		int length = cheatapps.length();

		for (i = 0; i < length; ++i) {
			try {
				JSONArray entry = cheatapps.getJSONArray(i);
				CheatAppEntry item = new CheatAppEntry();
				item.packageName = entry.getString(0);
				item.md5 = entry.getString(1);
				pkgArray = (JSONArray)entry.get(2);
				int plength = pkgArray.length();
				for (j = 0; j < plength; ++j) {
					item.keywords.add(pkgArray.getString(j));
				}
				entries.add(item);

			} catch (JSONException e) {
				return null;	
			}

		}
		return entries;	    
	}

	/**
	 * Each entry is an object whose "package" array maps md5 to package name (keyed by md5, so a
	 * repeated hash keeps the last package) and whose "process" array lists process names; any
	 * malformed entry returns null.
	 */
	private static List parseBluestacks(JSONArray bluestacks) {
		List entries = new ArrayList();
		int i = 0, j;
		int length = bluestacks.length();

		for (i = 0; i < length; ++i) {
			try {
				JSONObject entry = bluestacks.getJSONObject(i);
				JSONArray pkgArray = entry.getJSONArray("package");
				DigestUtil rule = new DigestUtil();

				// 해시와 함께 저장된 여러 패키지들
				int plength = pkgArray.length();
				for (j = 0; j < plength; ++j) {
					JSONObject  pkgs = pkgArray.getJSONObject(j);
					String  pkg = pkgs.getString("package");
					String hash = pkgs.getString("md5");
					rule.packageNames.put(hash, pkg);
				}

				// 프로세스 목록
				JSONArray psArray = entry.getJSONArray("process");
				int psLength = psArray.length();
				for (j = 0; j < psLength; ++j) {
					String  process = psArray.getString(j);
					rule.processNames.add(process);
				}		

				entries.add(rule);
			} catch (JSONException e) {
				return null;
			}
		}
		return entries;	    
	}
	
    /**
     * Same layout as parseBluestacks plus an integer "type" per entry, stored in a CheckRule; a
     * missing "type" also makes the whole list null.
     */
    private static List parseMobizen(JSONArray mobizen) {
        List<CheckRule> entries = new ArrayList<CheckRule>();
        int i = 0, j;
        int length = mobizen.length();

        for (i = 0; i < length; ++i) {
            try {
                JSONObject entry = mobizen.getJSONObject(i);
                JSONArray pkgArray = entry.getJSONArray("package");
                CheckRule rule = new CheckRule();

                // 해시와 함께 저장된 여러 패키지들
                int plength = pkgArray.length();
                for (j = 0; j < plength; ++j) {
                    JSONObject pkgs = pkgArray.getJSONObject(j);
                    String pkg = pkgs.getString("package");
                    String hash = pkgs.getString("md5");
                    rule.packageNames.put(hash, pkg);
                }

                // 프로세스 목록
                JSONArray psArray = entry.getJSONArray("process");
                int psLength = psArray.length();
                for (j = 0; j < psLength; ++j) {
                    String process = psArray.getString(j);
                    rule.processNames.add(process);
                }
                
                rule.type = entry.getInt("type");

                entries.add(rule);
            } catch (JSONException e) {
                return null;
            }
        }
        return entries;     
    }
    
	
	/**
	 * The checksum covers the text from index 16 up to but excluding the last character, with
	 * backslashes stripped; for example, a 100-character trimmed string checks characters 16
	 * through 98. The expected value is the decimal string at [0][0] of the parsed array, compared
	 * with the CRC32 of the payload in the platform default charset. Input of 16 characters or
	 * fewer, unparsable JSON or a non-numeric checksum gives false.
	 */
	private static boolean verifyChecksum(String orig) {
		Checksum checksum = new CRC32();
		String json = orig.trim();

		if (json.length() <= 16)
			return false;
		String payload = json.substring(16, json.length()-1);

		long checksumBefore;
		JSONArray jarray;

		try {
			jarray = new JSONArray(json);
			checksumBefore = Long.parseLong(jarray.getJSONArray(0).getString(0));
			payload = payload.replaceAll("\\\\", "");
		} catch (JSONException e1) {
			return false;
		} catch (NumberFormatException e1) {
			return false;
		}
		byte[] bytes = payload.getBytes();
		checksum.update(bytes, 0, bytes.length);

		if (checksum.getValue() == checksumBefore) {
			return true;
		}
		return false;
	}

	@Override
	protected final boolean checkStateFile() {
		// The expected version is the text after "dataId=" in the server URL.
		String versionStr = serverUrl.split("dataId=")[1];
		if (versionStr == null) return false;
		File fd = new File("/data/data/" + appContext.getPackageName() + "/lit_state.k");
		try (FileInputStream fin = new FileInputStream(fd)) {
			byte[] buff = new byte[10];
			String storedVersion;

			// The header is the first 10 bytes, and trim() drops the zero padding written by
			// downloadAndSave; a missing file or any error returns false so the caller downloads.
			if (fin.read(buff, 0, buff.length) == -1) {
				return false;
			}
			storedVersion = new String(buff, 0, buff.length).trim();
			if(storedVersion.equals(versionStr))
				return true;
			else
				return false;
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	

	@Override
	protected final boolean matchesStateFile(String versionStr) {
		// Same header comparison as checkStateFile, but against the given string instead of the
		// URL.
		if (versionStr == null) return false;
		
		String path  = "/data/data/" + appContext.getPackageName() + "/lit_state.k";
		File fd = new File(path);
		try (FileInputStream fin = new FileInputStream(fd)) {
			byte[] buff = new byte[10];
			String storedVersion;

			if (fin.read(buff, 0, buff.length) == -1) {
				return false;
			}
			storedVersion = new String(buff, 0, buff.length).trim();
			if(storedVersion.equals(versionStr))
				return true;
			else
				return false;
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected final boolean downloadAndSave() {
		String data = fetchUrl(serverUrl);

		// A literal "none" from the server or as the version means there is nothing to save.
		if ((data == null) || data.equals("none") || version.equals("none")) {
			return false;
		}

		byte[] dataBytes = data.trim().getBytes();
		if (Base64Codec.isBase64(dataBytes)) {
			byte[] decodedBytes = Base64Codec.decode(dataBytes);
			String decodedJson = DigestUtil.decodeString(new String(decodedBytes));

			// The file is written only after the decoded JSON passes the checksum, so a corrupt
			// download leaves the old state file untouched.
			if (verifyChecksum(decodedJson)) {
				File fd = new File("/data/data/" + appContext.getPackageName()
						+ "/lit_state.k");
				try (FileOutputStream fos = new FileOutputStream(fd)) {

					ByteArrayInputStream bain = new ByteArrayInputStream(decodedJson.getBytes());
					// The version bytes are zero-padded to 10; for example, "v12" writes 3 bytes
					// plus 7 zeros, so the version must fit in 10 bytes.
					byte[] versionBytes = version.getBytes();
					fos.write(versionBytes, 0, versionBytes.length);
					byte[] buff = new byte[10 - versionBytes.length];
					fos.write(buff, 0, buff.length);

					// The JSON body goes through DigestUtil.decodeStreamTo after the header;
					// loadState reads it back with DigestUtil.decodeStream.
					DigestUtil.decodeStreamTo(bain, fos);
					bain.close();
				} catch (java.io.FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (java.io.IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected final boolean loadState() {
		String jsonPatterns;
		JSONObject data;

		StringBuilder sbu = new StringBuilder();
		File fd = new File("/data/data/" + appContext.getPackageName() + "/lit_state.k");
		try (FileInputStream fin = new FileInputStream(fd)) {
			byte[] buff = new byte[10];
			if (fin.read(buff, 0, buff.length) == -1) {
				return false;
			}
			stateId = new String(buff, 0, buff.length).trim();
			sbu.append(DigestUtil.decodeStream(fin));
		} catch (java.io.FileNotFoundException e) {
			return false;
		} catch (java.io.IOException e) {
			return false;
		}

		jsonPatterns = sbu.toString();

		// The checksum is checked again on load, so a stored file that fails it makes loadState
		// return false and the entry point return 0.
		if (!verifyChecksum(jsonPatterns))
			return false;
		try {
			JSONArray jsonArray = new JSONArray(jsonPatterns);
			data = jsonArray.getJSONObject(1);
			if (data == null) {
				return false;
			} 
		} catch (JSONException e) {
			return false;
		}

		// A missing key nulls the list here, and a malformed entry nulls it in the parser, so
		// callers must null-check each getter.
		try {
			cheatApps = parseCheatApps(data.getJSONArray("cheatapps"));
		} catch (JSONException e) {
			cheatApps = null;
		}

		try {
			bluestacksApps = parseBluestacks(data.getJSONArray("bluestacks"));
		} catch (JSONException e) {
			bluestacksApps = null;
		}

		try {
			mobizenApps = parseMobizen(data.getJSONArray("mobizen"));
		} catch (JSONException e) {
			mobizenApps = null;
		}
		
		try {
			rootRules = parseRootRules(data.getJSONObject("root"));
		} catch (JSONException e) {
			rootRules = null;
		}

		return true;
	}
	
	public final ScanRules getRootRules() {
		return rootRules;
	}
	
	public final List getCheatApps() {
		return cheatApps;
	}
	
	public final List getBluestacksApps() {
		return bluestacksApps;
	}
	
	public final List getMobizenApps() {
		return mobizenApps;
	}
}
