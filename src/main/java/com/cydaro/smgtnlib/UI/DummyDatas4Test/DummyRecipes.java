/*
 * Holds one lazily created weekly menu as recipes[meal][day]: three rows matching mealOfDay by
 * five columns matching daysOfWeek, each cell a dish name.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class DummyRecipes {
	private static DummyRecipes instance;
	public int daysOfWeek = 5;
	public int mealOfDay = 3;
	public String[][] recipes = {
			{"馒头白粥", "油条豆浆", "蒸饺", "牛奶面包", "炸酱面"},
			{"红烧肉", "土豆牛腩", "鱼香肉丝", "蒜苔牛肉", "红烧狮子头"},
			{"粉蒸肉", "极品鱼丸", "麻辣小龙虾", "水煮牛肉", "锦州担担面"}
			};
	
	public static DummyRecipes getInstance(){
		if(instance==null){
			instance = new DummyRecipes();
		}
		return instance;
	}
}
