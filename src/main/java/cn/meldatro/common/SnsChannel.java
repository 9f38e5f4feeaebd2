/*
 * Maps login and sharing channels to integer codes and back; valueOf(int) turns codes 1 to 3 into
 * their constants and any other code into Other.
 */
package cn.meldatro.common;

public enum SnsChannel {
	QQ(1),
	WeiBo(2),
	Register(3),
	Other(0);
	
	private int value = 1;
	
	private SnsChannel(int value){
		this.value = value;
	}
	
	public int Value(){
		return value;
	}
	
	public static SnsChannel valueOf(int value) {    //    手写的从int到enum的转换函数  
        switch (value) {  
        case 1:  
            return QQ;  
        case 2:  
            return WeiBo;  
        case 3:  
            return Register;  
        default:  
            return Other;  
        }  
    }  	
}
