/*
 * Keeps a static registry of named Random generators that share one seed, so reseeding changes
 * every generator at once.
 */
package jalbevia;

import java.util.HashMap;
import java.util.Random;

public class  RandomnessManager {
	private static long seed = 0;
	private static HashMap<String, Random> randomGenerators = new HashMap<String, Random>();
	
	public static Random addRandomGenerator(String name) {
		// A generator added later starts from the most recent seed given to setAllSeeds, or 0 if
		// none was given.
		Random rand = new Random(seed);
		// Adding a name that is already registered replaces its generator.
		randomGenerators.put(name, rand);
		return rand;
	}
	
	public static Random getRandomGenerator(String name) {
		return randomGenerators.get(name);
	}
	
	public static void setAllSeeds(long seed) {
		RandomnessManager.seed = seed;
		for (Random rand : randomGenerators.values())
			rand.setSeed(seed);
	}
}
