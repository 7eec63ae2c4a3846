/*
 * Stand-in for libgame, the game's native (cocos2d-x C++) side. It keeps the coin total that
 * the Java side pays in and prints what it gets.
 */
#include <jni.h>
#include <stdio.h>

static long coins = 0;

JNIEXPORT void JNICALL
Java_com_norvolio_games_luckyfishing_LuckyFishingAnd_nativePaySuccess(JNIEnv *env, jclass cls, jint coin)
{
	coins += coin;
	printf("libgame: paid %d coins, total %ld\n", coin, coins);
	fflush(stdout);
}

JNIEXPORT void JNICALL
Java_com_norvolio_games_luckyfishing_LuckyFishingAnd_nativeWapGoodsItemNumber(JNIEnv *env, jclass cls, jint itemNumber)
{
	printf("libgame: wap goods item number %d\n", itemNumber);
	fflush(stdout);
}
