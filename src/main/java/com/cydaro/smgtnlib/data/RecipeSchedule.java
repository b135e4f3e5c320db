/*
 * Groups one weekday's recipes with a total price, parsed from JSON by SGBaseType's Gson.
 */
package com.cydaro.smgtnlib.data;

import java.util.List;

public class RecipeSchedule extends SGBaseType {

	private WeekDay weekDay;	
	private List<Recipe> recipes;
	
	/**
	 * Taken from the JSON as sent; getTotalCost returns it without adding up the recipe prices.
	 */
	private double priceSummary;
	
	public WeekDay getWeekDay(){
		return this.weekDay;
	}
	
	public List<Recipe> getRecipes(){
		return recipes;
	}
	
	public double getTotalCost(){
		return priceSummary;
	}
	
	public static RecipeSchedule fromJson(String data){
		return getGson().fromJson(data, RecipeSchedule.class);
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Recipe [")
		.append("weekDay=").append(weekDay)
		.append(",recipes=").append(recipes == null ? "null" : recipes.toString())
		.append("]").toString();
	}

}
