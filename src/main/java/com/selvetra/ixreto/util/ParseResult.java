/*
 * Turns a face detection JSON result into an array of FaceRect, one per entry of its face array,
 * each with a bounding box and optional landmark points.
 */
package com.selvetra.ixreto.util;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParseResult {
	/***
	 * 解析人脸检测结果
	 */
	public static FaceRect[] parseResult(String result)
	{
		FaceRect[] rects = null;
		try
		{
			// Empty input, unparsable JSON or a non-zero ret give null; a missing ret counts as 0.
			if (TextUtils.isEmpty(result))
				return null;

			JSONTokener tokener = new JSONTokener(result);
			JSONObject object = new JSONObject(tokener);
			int ret = object.optInt("ret");
			if (0 != ret) {
				return null;
			}
			JSONArray faceArray = object.getJSONArray("face");
			rects = new FaceRect[faceArray.length()];

			for (int i = 0; i < faceArray.length(); i++) {
				JSONObject position = faceArray.getJSONObject(i).getJSONObject(
						"position");

				rects[i] = new FaceRect();
				rects[i].bound.left = position.getInt("left");
				rects[i].bound.top = position.getInt("top");
				rects[i].bound.right = position.getInt("right");
				rects[i].bound.bottom = position.getInt("bottom");
				// A missing or malformed landmark keeps the face's box; point stays unset or
				// partly filled in key order.
				try {
					JSONObject landmark = faceArray.getJSONObject(i)
							.getJSONObject("landmark");
					int count = landmark.length();
					rects[i].point = new Point[count];
					Iterator<String> keys = landmark.keys();

					int j = 0;
					while (keys.hasNext() && j < count) {
						JSONObject point = landmark.getJSONObject(keys.next());
						rects[i].point[j] = new Point(point.getInt("x"),
								point.getInt("y"));

						j++;
					}
				} catch (JSONException e) {
					// landmark 数据缺失或格式不对时忽略
				}
			}
			return rects;

		} catch (Exception e) {
			e.printStackTrace();
		}
        return rects;
	}
}
