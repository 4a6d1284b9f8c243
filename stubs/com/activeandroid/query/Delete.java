// Stand-in for ActiveAndroid's Delete query: DELETE over one model table.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Delete().from(X.class).where(...).execute()
 */
public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
