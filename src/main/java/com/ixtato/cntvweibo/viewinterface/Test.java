/*
 * Shows that Java passes object references by value. Because of this, method's write to one.i
 * reaches the caller's object, and another prints 20 after method prints "100" for a fresh One (10
 * followed by "0").
 */
package com.ixtato.cntvweibo.viewinterface;

public class Test {

	public static void main(String[] args) {
		Test t = new Test();
		t.another();
	}
	public void another(){
		int i = 99;
		One one =new One();
		one.i = 30;
		method(one,i);
		System.out.println(one.i);
	}
	public void method(One one,int i){
		one.i=20;
		One one2 = new One();
		System.out.println(one2.i+""+0);
	}
	class One{
		public int i = 10;
	}
}
