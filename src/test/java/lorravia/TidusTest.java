package lorravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundEndedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

public class TidusTest {

	@Test
	public void destroysThreeSittingDucks() {
		// One-element arrays, because the listener can only capture final locals yet must hand its
		// values back.
		final BattleResults[][] results = new BattleResults[1][];
		final int[] turns = new int[1];
		// Home is target/, where the build puts Tidus and the samples in robots/.
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(new BattleAdaptor() {
			@Override
			public void onBattleCompleted(BattleCompletedEvent e) {
				results[0] = e.getSortedResults();
			}

			@Override
			public void onRoundEnded(RoundEndedEvent e) {
				turns[0] = e.getTurns();
			}
		});
		// Fixed starts: before its first scan Tidus heads north, and would ram a duck in that path.
		RobotSetup[] starts = { new RobotSetup(400.0, 100.0, 0.0), new RobotSetup(150.0, 450.0, 0.0),
				new RobotSetup(400.0, 500.0, 0.0), new RobotSetup(650.0, 450.0, 0.0) };
		// One round; the final true blocks until the battle is over, so the results are set before
		// the assertions run.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 1, 450, .1, 100, false, engine
				.getLocalRepository("lorravia.Tidus,sample.SittingDuck,sample.SittingDuck,sample.SittingDuck"), starts), true);
		engine.close();

		// Sorted results put the winner first.
		assertEquals("lorravia.Tidus", results[0][0].getTeamLeaderName());
		// Three ducks start with 100 energy each, so 300 means every kill came from bullets.
		assertEquals(300, results[0][0].getBulletDamage(), 0);
		// About 600 turns at power 3; at the least power, 0.1, it takes 8000.
		assertTrue(turns[0] < 1000);
	}

	@Test
	public void sparesItsTeammate() throws Exception {
		final IRobotSnapshot[][] robots = new IRobotSnapshot[1][];
		File team = new File("target/robots/lorravia/Pair.team");
		// Files.write does not create missing directories.
		team.getParentFile().mkdirs();
		Files.write(team.toPath(), "team.members=lorravia.Tidus,sample.SittingDuck\n".getBytes("ISO-8859-1"));
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(new BattleAdaptor() {
			@Override
			public void onTurnEnded(TurnEndedEvent e) {
				// Keeps the turn the enemy dies in: the round runs on for a while after it.
				if (robots[0] == null || robots[0][2].getEnergy() > 0) {
					robots[0] = e.getTurnSnapshot().getRobots();
				}
			}
		});
		// Tidus keeps to the left, nearer the teammate than the enemy and off the line between.
		RobotSetup[] starts = { new RobotSetup(300.0, 400.0, 0.0), new RobotSetup(750.0, 300.0, 0.0),
				new RobotSetup(750.0, 50.0, 0.0) };
		// A team file loose in robots/ is named with a trailing *.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 1, 450, .1, 100, false, engine
				.getLocalRepository("lorravia.Pair*,sample.SittingDuck"), starts), true);
		engine.close();

		// Index order follows the setup list: Tidus, the teammate, then the enemy.
		assertTrue(robots[0][1].getEnergy() > 0);
		assertEquals(0, robots[0][2].getEnergy(), 0);
	}

	@Test
	public void bearingsStartNorthAndGrowClockwise() {
		Point2D.Double origin = new Point2D.Double(100, 100);
		// Robocode's y grows upward, so (100, 200) lies due north of the origin.
		assertEquals(0, Tidus.absoluteBearing(origin, new Point2D.Double(100, 200)), 1e-9);
		assertEquals(Math.PI / 2, Tidus.absoluteBearing(origin, new Point2D.Double(200, 100)), 1e-9);

		Point2D.Double point = Tidus.getDestination(origin, Math.PI / 2, 50);
		assertEquals(150, point.x, 1e-9);
		assertEquals(100, point.y, 1e-9);
	}
}
