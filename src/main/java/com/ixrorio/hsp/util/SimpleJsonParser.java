package com.ixrorio.hsp.util;

import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class SimpleJsonParser {
	private SimpleJsonParser() {
	}

	/**
	 * A JSON object as a map: nested objects are maps, arrays lists, numbers Long or Double.
	 * Throws IllegalArgumentException when the text is not a JSON object.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> json2Map(String json) {
		try {
			return (Map<String, Object>) new JSONParser().parse(json);
		} catch (ParseException e) {
			// Malformed text also becomes IllegalArgumentException, so callers catch one type.
			throw new IllegalArgumentException(e.toString(), e);
		} catch (ClassCastException e) {
			// Valid JSON that is an array, string or number fails the cast to Map.
			throw new IllegalArgumentException("not a JSON object: " + json, e);
		}
	}
}
