/*
 * A Robocode team robot that wanders toward low-risk points and shoots at the closest scanned
 * enemy. Each loop pass refreshes its position, picks a new destination once within 15 units of
 * the old one, then queues movement, gun aim and a full radar turn before execute(). Scan events
 * fill a name-keyed enemy map and the target field, which the risk and targeting code read.
 */
package lorravia;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;

import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.util.Utils;

public class Tidus extends TeamRobot {

	private Point2D.Double currentLocation, destination;
	private Rectangle2D.Double field;
	private HashMap<String, Enemy> enemies;
	private Enemy target;
	private double distanceLeft;

	@Override
	public void run() {

		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setColors(new Color(45, 90, 120), Color.black, Color.black);

		// Inset of 50 on every side, so with an 800-wide field destinations must have x between 50
		// and 750.
		field = new Rectangle2D.Double(50, 50, getBattleFieldWidth() - 100, getBattleFieldHeight() - 100);
		enemies = new HashMap<String, Enemy>();
		currentLocation = destination = new Point2D.Double(getX(), getY());

		while (true) {
			currentLocation = new Point2D.Double(getX(), getY());
			distanceLeft = currentLocation.distance(destination);
			if (distanceLeft < 15) {
				evaluateDestinations();
			}
			move();
			doTargeting();
			setTurnRadarRightRadians(Math.PI * 2);
			execute();
		}
	}

	private void doTargeting() {
		try {
			setTurnGunRightRadians(Utils.normalRelativeAngle(absoluteBearing(currentLocation, target.pos)
					- getGunHeadingRadians()));
			// Power drops with our energy: at 20 energy it is 3, at 14 it is 2, at 8 it is 1.
			setFire(3 - (20 - getEnergy()) / 6.0);
		} catch (NullPointerException e) { // target will be null if there are no
			// enemies

		}
	}

	private void evaluateDestinations() {
		double newRisk, bestRisk = Double.POSITIVE_INFINITY;
		Point2D.Double newDestination;
		// Samples 63 headings at a random 100 to 200 units; if none lands inside the field, the
		// old destination stays.
		for (double angle = 0; angle < Math.PI * 2; angle += .1) {
			newDestination = getDestination(currentLocation, angle, 100 + Math.random() * 100);
			newRisk = getRisk(newDestination);
			if (field.contains(newDestination) && newRisk < bestRisk) {
				bestRisk = newRisk;
				destination = newDestination;
			}
		}
	}

	private void move() {
		double angle = absoluteBearing(currentLocation, destination) - getHeadingRadians();
		double direction = 1;
		// A destination behind us is reached by driving backward instead of turning fully around.
		if (Math.cos(angle) < 0) {
			angle += Math.PI;
			direction = -1;
		}
		// Only half the remaining distance is queued, since the loop recomputes it every turn.
		setAhead(distanceLeft * .5 * direction);
		setTurnRightRadians(Utils.normalRelativeAngle(angle));
	}

	private double getRisk(Point2D.Double destination) {
		double risk = 0;
		Iterator<Enemy> iterate = enemies.values().iterator();
		Enemy en;
		while (iterate.hasNext()) {
			en = iterate.next();
			// Each enemy adds its energy ratio (capped at 2), times 1 to 2 by how aligned our path
			// is with its line to the point, over squared distance; the centre term is added once
			// per enemy, so points near the middle score higher.
			risk += 
				Math.min(en.energy / getEnergy(), 2) 
				* (1 + Math.abs(Math.cos(absoluteBearing(currentLocation, destination) 
						- absoluteBearing(en.pos, destination)))) 
				/ destination.distanceSq(en.pos) 
				+ 1 / destination.distanceSq(field.getCenterX(), field.getCenterY());
		}

		return risk;
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {

		if (isTeammate(e.getName())) {
			return;
		}
		if (!enemies.containsKey(e.getName())) {
			enemies.put(e.getName(), new Enemy());
		}
		Enemy en = enemies.get(e.getName());
		en.energy = e.getEnergy();
		// Robocode bearings run clockwise from north, hence sin for x and cos for y.
		double absBearing = e.getBearingRadians() + getHeadingRadians();
		en.pos = new Point2D.Double(getX() + Math.sin(absBearing)
				* e.getDistance(), getY() + Math.cos(absBearing) * e.getDistance());

		// Switches target when this is the only known enemy, it is closer than the current one, or
		// the current one has died.
		if (enemies.size() == 1 || en.pos.distance(currentLocation) < target.pos.distance(currentLocation) || !target.alive) {
			target = en;
		}
	}

	@Override
	public void onRobotDeath(RobotDeathEvent e) {

		Enemy en = enemies.remove(e.getName());
		if (en != null) {
			// Flags the removed object so a target still pointing at it gets replaced on the next
			// scan.
			en.alive = false;
		}

	}

	public static double absoluteBearing(Point2D.Double source, Point2D.Double target) {

		return Math.atan2(target.x - source.x, target.y - source.y);
	}

	public static Point2D.Double getDestination(Point2D.Double source, double angle,
			double length) {

		return new Point2D.Double(source.x + Math.sin(angle) * length, source.y
				+ Math.cos(angle) * length);
	}

	class Enemy {

		double energy;
		Point2D.Double pos;
		boolean alive = true;
	}

}
