// Stand-in for ActiveAndroid's Select query: SELECT * over one model table.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Select().from(X.class).where(...).limit(n).offset(m).execute()
 */
public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
