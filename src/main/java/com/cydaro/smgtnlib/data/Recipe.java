/*
 * Models one dish entry with its price and meal slot, parsed from JSON by SGBaseType's Gson. The
 * nested Meal enum converts between its constants, integer indexes and localized names. It reads
 * the names from the app's string resources through a Context.
 */
package com.cydaro.smgtnlib.data;

import android.content.Context;

import com.cydaro.smgtnlib.R;

/**
 * 代表食谱详情
 *
 */
public class Recipe extends SGBaseType {

	/**
	 * 代表食谱的餐数，如：早/中/晚
	 */
	public enum Meal{
		BREAKFAST("BREAKFAST"),LUNCH("LUNCH"), DINNER("DINNER"), COST("COST");
		private String value;

		private Meal(String meal){
			this.value = meal;
		}

		/**
		 * Returns the empty string when context is null. Otherwise COST uses the default branch
		 * and gets the meal_cost string.
		 */
		public String getMealName(Context context){
			String mealName = "";

			if(context == null){
				return mealName;
			}
			switch (this) {
			case BREAKFAST:
				mealName = context.getString(R.string.meal_breakfast);
				break;
			case LUNCH:
				mealName = context.getString(R.string.meal_lunch);
				break;
			case DINNER:
				mealName = context.getString(R.string.meal_dinner);
				break;
			default:
				mealName = context.getString(R.string.meal_cost);
			}
			return mealName;
		}

		/**
		 * BREAKFAST, LUNCH and DINNER give 0, 1 and 2. COST takes the default branch and also
		 * gives 1.
		 */
		public int getIndex() {
			int index = 0;
			switch (this) {
			case BREAKFAST:
				index = 0;
				break;
			case LUNCH:
				index = 1;
				break;
			case DINNER:
				index = 2;
				break;
			default:
				index = 1;
				break;
			}
			return index;
		}

		/**
		 * Any int outside 0 to 2, negatives included, returns COST, so the result is never null.
		 */
		public static Meal valueOf(int index){
			Meal meal = null;
			switch (index) {
			case 0:
				meal = Meal.BREAKFAST;
				break;
			case 1:
				meal =  Meal.LUNCH;
				break;
			case 2:
				meal =  Meal.DINNER;
				break;
			default:
				meal = Meal.COST;
				break;
			}
			return meal;
		}
	}

	private String recipe;
	/**
	 * Gson fills this from the meal constant name in the JSON, such as "LUNCH".
	 */
	private Meal recipeTypeCd;
	private String recipeTypeName;
	private double price;

	public String getRecipeName(){
		return recipe;
	}

	public double getPrice(){
		return price;
	}

	public Meal getMealCode(){
		return recipeTypeCd;
	}

	public static Recipe fromJson(String data){
		return getGson().fromJson(data, Recipe.class);
	}

	@Override
	public String toString() {
		return new StringBuilder("Recipe [")
		.append("recipe=").append(recipe)
		.append(",recipeTypeCd=").append(recipeTypeCd)
		.append(",recipeTypeName=").append(recipeTypeName)
		.append(",price=").append(price)
		.append("]").toString();
	}


}
