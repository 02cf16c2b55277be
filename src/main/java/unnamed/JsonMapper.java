/*
 * Wraps one Gson instance that carries a Matrix type adapter. fromJson turns Gson's parse failures
 * into an AppException naming the target class. toJson writes any object.
 */
package unnamed;

import android.graphics.Matrix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Maps objects to JSON and back by field name (Gson). Transient fields are left out; a Matrix is
 * written as its nine values.
 */
public class JsonMapper {
	/**
	 * nullSafe() makes a null Matrix write as JSON null and read back as null, so the adapter
	 * itself never sees null.
	 */
	private final Gson gson = new GsonBuilder().registerTypeAdapter(Matrix.class, new TypeAdapter<Matrix>() {
		@Override
		public void write(JsonWriter out, Matrix matrix) throws IOException {
			// getValues fills the 3x3 matrix row by row; for example, the identity matrix writes
			// [1,0,0,0,1,0,0,0,1].
			float[] values = new float[9];
			matrix.getValues(values);
			out.beginArray();
			for (float v : values) {
				out.value(v);
			}
			out.endArray();
		}

		@Override
		public Matrix read(JsonReader in) throws IOException {
			float[] values = new float[9];
			in.beginArray();
			// Exactly nine numbers are expected. Fewer or more make the parse fail, which fromJson
			// reports as an AppException.
			for (int i = 0; i < 9; i++) {
				values[i] = (float) in.nextDouble();
			}
			in.endArray();
			Matrix matrix = new Matrix();
			matrix.setValues(values);
			return matrix;
		}
	}.nullSafe()).create();

	public <T> T fromJson(String json, Class<T> type) throws AppException {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new AppException("Cannot read " + type.getSimpleName() + " from JSON", e);
		}
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}
}
